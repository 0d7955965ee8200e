/*
 * Does the same job as the image selector, but with text buttons that carry notification counts.
 * setSections always selects the first section and also runs that section's callback while the row
 * is built. It gives the buttons equal widths through their weights. Unlike setSections,
 * selectIndex is not posted, so it acts on whatever children llRoot holds at the moment it is
 * called.
 */
package com.brarora.mvpkit.core.presentation.view.sectionedselector

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import androidx.core.view.get
import com.brarora.mvpkit.R
import kotlinx.android.synthetic.main.view_sectioned_selector.view.*

open class SectionedSelectorView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    data class SectionInfo(
        @StringRes val nameRes: Int, val notificationCount: Int, val onClick: () -> Unit
    )

    init {
        inflate(context, R.layout.view_sectioned_selector, this)
    }

    protected fun setSections(vararg sections: SectionInfo) {

        llRoot.post {
            llRoot.removeAllViews()

            val views = sections.map {
                SectionedSelectorButton(llRoot.context, null)
                    .apply {
                        setSectionName(it.nameRes)
                        setNotificationCount(it.notificationCount)
                        setClickListener(it.onClick)
                    }
            }
            views.forEach { button ->
                button.onClickListener.let { previous ->
                    button.setClickListener {
                        previous?.invoke()
                        views.forEach { b ->
                            b.setIsSelected(b == button)
                        }
                    }
                }
            }
            views.forEachIndexed { index, button ->
                val isSelected = index == 0
                button.setIsSelected(isSelected)
                if (isSelected) {
                    // This calls the wrapped lambda, so section 0's onClick runs, and then every
                    // button in the batch is set, with only index 0 selected.
                    button.onClickListener?.invoke()
                }
                llRoot.addView(button)
                (button.layoutParams as LayoutParams).apply {
                    weight = 1f
                    // Each button gets weight 1 against a weightSum equal to the section count.
                    // Its width is the button's llRoot measured width divided by the section
                    // count, so a width of 900 with 3 sections gives 300.
                    this.width = button.llRoot.measuredWidth / sections.size
                }
            }
            llRoot.weightSum = sections.size.toFloat()
        }
    }

    fun selectIndex(index: Int) {
        llRoot.get(index).performClick()
    }
}
