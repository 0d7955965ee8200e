/*
 * Shows two sections and forwards each section's click to a replaceable callback property, which
 * does nothing until the owner assigns it.
 */
package com.brarora.androidapp.fooddiary.presentation.diary

import android.content.Context
import android.util.AttributeSet
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.view.sectionedselector.SectionedSelectorView

class DiaryViewSectionedSelectorView(context: Context, attrs: AttributeSet) : SectionedSelectorView(context, attrs) {

    var onDashboardClicked: () -> Unit = {}
    var onTimelineClicked: () -> Unit = {}

    init {
        // Bound private functions are registered rather than the lambdas themselves, so the
        // callbacks are read at click time and later assignments still take effect.
        val sections = listOf(
                SectionInfo(R.string.dashboard, 0, this::clickDashboard),
                SectionInfo(R.string.timeline, 0, this::clickTimeLine)
                )
        setSections(*sections.toTypedArray())
    }

    private fun clickDashboard() {
        onDashboardClicked()
    }

    private fun clickTimeLine() {
        onTimelineClicked()
    }
}
