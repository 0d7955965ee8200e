/*
 * Renders the app's bottom navigation bar of four tabs plus a central add button, keeping the
 * chosen tab and the add button's expanded flag as its own state. Construction inflates the layout
 * and then wires click and bounce handling, so every view lookup after init finds children of that
 * inflated layout. A tab tap updates the selection, repaints highlights through selectButton and
 * then notifies the one registered listener. The add button flips its flag, rotates its icon and
 * reports expand or collapse.
 */
package com.brarora.androidapp.fooddiary.presentation.main

import android.content.Context
import android.util.AttributeSet
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.ViewCompat
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.addBounce

class NavigationBarView(
    context: Context,
    attributeSet: AttributeSet

): LinearLayout(context, attributeSet) {

    /**
     * NONE maps to no button, so selecting it leaves all four tabs unhighlighted, and badge calls
     * given NONE do nothing.
     */
    enum class SelectedButton {
        STORIES, DIARY, CALENDAR, TRENDS, NONE
    }

    /**
     * Only one listener is held. Each tab callback fires only when the tab actually changes, and
     * the add callbacks fire only from a tap on the add button.
     */
    interface NavigationBarListener {
        fun onStoriesClick()
        fun onDiaryClick()
        fun onCalendarClick()
        fun onTrendsClick()
        fun onAddExpand()
        fun onAddCollapse()
    }

    /**
     * Starts as DIARY, but init highlights nothing, so the highlights match it only after
     * selectButton is called. Until the selection changes, a tap on the diary tab is dropped as a
     * repeat.
     */
    var selection = SelectedButton.DIARY
        private set
    private var clickListener: NavigationBarListener? = null
    /**
     * True while the add icon is turned to its expanded angle. Add-button taps and collapseAdd
     * change it.
     */
    var isAddExpanded = false
        private set

    /**
     * The inflate must come first, because both helpers look up child views that exist only after
     * the layout is added to this view.
     */
    init {
        inflate(context, R.layout.view_main_navigation_bar, this)
        attachListeners()
        attachBounce()
    }

    /**
     * Clears every tab and then highlights the one matching the new selection, so one tab stays
     * lit, or none for NONE. It updates state without calling the listener, which lets the host
     * sync the bar from outside.
     */
    fun selectButton(selection: SelectedButton) {
        this.selection = selection
        val buttons = listOf(
            findViewById<NavigationBarButtonView>(R.id.btStories),
            findViewById<NavigationBarButtonView>(R.id.btDiary),
            findViewById<NavigationBarButtonView>(R.id.btCalendar),
            findViewById<NavigationBarButtonView>(R.id.btTrends),
        )
        buttons.forEach { it.setHighlighted(false) }

        val button = when (selection) {
            SelectedButton.STORIES -> findViewById<NavigationBarButtonView>(R.id.btStories)
            SelectedButton.DIARY -> findViewById<NavigationBarButtonView>(R.id.btDiary)
            SelectedButton.CALENDAR -> findViewById<NavigationBarButtonView>(R.id.btCalendar)
            SelectedButton.TRENDS -> findViewById<NavigationBarButtonView>(R.id.btTrends)
            SelectedButton.NONE -> null
        }
        button?.setHighlighted(true)
    }

    /**
     * Only turns the badge on for the matching tab. The badge stays until clearBadge is called
     * with the same value.
     */
    fun displayBadge(selection: SelectedButton) {
        val button = when (selection) {
            SelectedButton.STORIES -> findViewById<NavigationBarButtonView>(R.id.btStories)
            SelectedButton.DIARY -> findViewById<NavigationBarButtonView>(R.id.btDiary)
            SelectedButton.CALENDAR -> findViewById<NavigationBarButtonView>(R.id.btCalendar)
            SelectedButton.TRENDS -> findViewById<NavigationBarButtonView>(R.id.btTrends)
            SelectedButton.NONE -> null
        }
        button?.setBadgeVisible(true)
    }

    fun clearBadge(selection: SelectedButton) {
        val button = when (selection) {
            SelectedButton.STORIES -> findViewById<NavigationBarButtonView>(R.id.btStories)
            SelectedButton.DIARY -> findViewById<NavigationBarButtonView>(R.id.btDiary)
            SelectedButton.CALENDAR -> findViewById<NavigationBarButtonView>(R.id.btCalendar)
            SelectedButton.TRENDS -> findViewById<NavigationBarButtonView>(R.id.btTrends)
            SelectedButton.NONE -> null
        }
        button?.setBadgeVisible(false)
    }

    fun setClickListener(listener: NavigationBarListener) {
        this.clickListener = listener
    }

    /**
     * Resets the flag and rotates the icon back without firing onAddCollapse, so a host that
     * closes its expanded content itself gets no echo callback.
     */
    fun collapseAdd() {
        isAddExpanded = false
        startAddCollapseAnimation()
    }

    /**
     * Disabling stops taps on the add button but leaves isAddExpanded and the icon angle as they
     * are.
     */
    fun setAddEnabled(isEnabled: Boolean) {
        findViewById<FrameLayout>(R.id.btAdd).isEnabled = isEnabled
    }

    /**
     * Passes all four tabs and the add button to addBounce.
     */
    private fun attachBounce() {
        addBounce(
            findViewById<NavigationBarButtonView>(R.id.btStories),
            findViewById<NavigationBarButtonView>(R.id.btDiary),
            findViewById<NavigationBarButtonView>(R.id.btCalendar),
            findViewById<NavigationBarButtonView>(R.id.btTrends),
            findViewById<FrameLayout>(R.id.btAdd)
        )
    }

    private fun attachListeners() {
        findViewById<NavigationBarButtonView>(R.id.btStories).setOnClickListener {
            // Repeat taps on the current tab are dropped, so the listener never gets two clicks in
            // a row for the same tab.
            if (selection != SelectedButton.STORIES) {
                selection = SelectedButton.STORIES
                selectButton(selection)
                clickListener?.onStoriesClick()
            }
        }

        findViewById<NavigationBarButtonView>(R.id.btDiary).setOnClickListener {
            if (selection != SelectedButton.DIARY) {
                selection = SelectedButton.DIARY
                selectButton(selection)
                clickListener?.onDiaryClick()
            }
        }

        findViewById<NavigationBarButtonView>(R.id.btCalendar).setOnClickListener {
            if (selection != SelectedButton.CALENDAR) {
                selection = SelectedButton.CALENDAR
                selectButton(selection)
                clickListener?.onCalendarClick()
            }
        }

        findViewById<NavigationBarButtonView>(R.id.btTrends).setOnClickListener {
            if (selection != SelectedButton.TRENDS) {
                selection = SelectedButton.TRENDS
                selectButton(selection)
                clickListener?.onTrendsClick()
            }
        }

        findViewById<FrameLayout>(R.id.btAdd).setOnClickListener {
            // Toggling first means the branch below reads the new state. For example, false
            // becomes true and runs the expand path.
            isAddExpanded = !isAddExpanded
            when (isAddExpanded) {
                true -> {
                    startAddExpandAnimation()
                    clickListener?.onAddExpand()
                }
                false -> {
                    startAddCollapseAnimation()
                    clickListener?.onAddCollapse()
                }
            }
        }
    }

    private fun startAddExpandAnimation() {
        // Rotates the add icon to an absolute 135 degrees over 300 ms. withLayer renders it on a
        // hardware layer while it runs, and a tension of 10 makes it swing well past the target
        // before settling.
        ViewCompat.animate(findViewById<ImageView>(R.id.btAddIcon)).apply {
            rotation(135f)
            withLayer()
            setDuration(300)
            setInterpolator(OvershootInterpolator(10f))
            start()
        }
    }

    private fun startAddCollapseAnimation() {
        // Uses the same timing and overshoot as the expand animation but ends at 0 degrees.
        // Because rotation is absolute, repeated toggles alternate between the two angles rather
        // than adding up.
        ViewCompat.animate(findViewById<ImageView>(R.id.btAddIcon)).apply {
            rotation(0f)
            withLayer()
            setDuration(300)
            setInterpolator(OvershootInterpolator(10f))
            start()
        }
    }

}
