/*
 * Custom header that shows the selected trends section and expands an animated list for picking
 * another one. setSections loads the adapter and selects the first entry. Tapping the dropdown
 * expands the list and shows the dim overlay, while tapping a row or the dim collapses it again. A
 * row tap reaches selectSection through the adapter's constructor callback, so the header's text
 * and icon follow the chosen section. Both animations start from the views' current scale and
 * alpha, so an interrupted expand or collapse continues from where it stopped.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.dropdown

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.util.tools.debounce
import com.github.florent37.viewanimator.ViewAnimator
import kotlinx.android.synthetic.main.view_trends_drop_down.view.*

class TrendsDropDownView(context: Context, attributeSet: AttributeSet?) : ConstraintLayout(context, attributeSet) {
    // Row taps come back here with the tapped TrendsSection, and the header updates before the
    // adapter runs that section's own onClick.
    private val dropListAdapter = TrendsDropListAdapter {
        selectSection(it)
    }

    init {
        // Inflation must come first, because setupViews and attachListeners use the synthetic view
        // references from the inflated layout.
        inflate(context, R.layout.view_trends_drop_down, this)
        setupViews()
        attachListeners()
    }

    fun setSections(sections: List<TrendsSection>) {
        rvSections.adapter = dropListAdapter.apply { setSections(sections) }
        // first() throws NoSuchElementException on an empty list, so callers must pass at least
        // one section.
        selectSection(sections.first())
    }

    fun selectSection(sectionIndex: Int) {
        // The index is looked up in the adapter's copy of the data, so it must be below the size
        // of the list last passed to setSections.
        val section = dropListAdapter.getSectionByIndex(sectionIndex)
        collapseList()
        tvSection.text = context.getString(section.titleRes)
        ivSelectedSection.setImageResource(section.iconRes)
    }

    fun selectSection(section: TrendsSection) {
        collapseList()
        tvSection.text = context.getString(section.titleRes)
        ivSelectedSection.setImageResource(section.iconRes)
    }

    private fun setupViews() {
        rvSections.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    private fun attachListeners() {
        dropdown.setOnClickListener {
            debounce {
                expandList()
            }
        }
        dim.setOnClickListener {
            dim.visibility = View.GONE
            collapseList()
        }
    }

    private fun collapseList() {
        // dropList shrinks from its current scaleY to 0 and becomes GONE only in onStop, so it
        // stays visible while it animates; dim is hidden at once.
        ViewAnimator.animate(dropList)
                .scaleY(dropList.scaleY, 0f)
                .andAnimate(rvSections)
                .alpha(rvSections.alpha, 0f)
                .andAnimate(chevron)
                .alpha(chevron.alpha, 1f)
                .duration(300L)
                .onStop { dropList.visibility = View.GONE }
                .start()
        dim.visibility = View.GONE
    }
    fun expandList() {
        // dropList is made VISIBLE in onStart, before it grows back to full scale while the
        // chevron fades out.
        ViewAnimator.animate(dropList)
                .scaleY(dropList.scaleY, 1f)
                .andAnimate(rvSections)
                .alpha(rvSections.alpha, 1f)
                .andAnimate(chevron)
                .alpha(chevron.alpha, 0f)
                .duration(300L)
                .onStart { dropList.visibility = View.VISIBLE }
                .start()
        dim.visibility = View.VISIBLE
    }
}
