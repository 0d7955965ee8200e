/*
 * Two-section selector, day first and week second. A click on a section calls the matching
 * callback, and both callbacks do nothing until assigned.
 */
package com.brarora.androidapp.fooddiary.presentation.common.healthchart

import android.content.Context
import android.util.AttributeSet
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.view.sectionedselector.SectionedSelectorView

class DayWeekSectionedSelectorView(context: Context, attrs: AttributeSet) : SectionedSelectorView(context, attrs) {

    //region Listeners

    var onDayClicked: () -> Unit = {}
    var onWeekClicked: () -> Unit = {}

    //endregion

    init {
        // The sections hold references to clickDay and clickWeek rather than to the lambdas, so
        // each click reads the current onDayClicked or onWeekClicked and callbacks set after init
        // are still used.
        setSections(
            SectionInfo(
                R.string.day,
                0,
                ::clickDay
            ),
            SectionInfo(
                R.string.week,
                0,
                ::clickWeek
            )
        )
    }

    //region Actions
    internal fun clickDay() {
        onDayClicked()
    }

    internal fun clickWeek() {
        onWeekClicked()
    }

    //endregion

}
