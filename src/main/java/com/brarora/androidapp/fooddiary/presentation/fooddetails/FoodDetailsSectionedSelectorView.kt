/*
 * A two-section selector, Overview then Notes. Clicking a section calls the onOverviewClicked or
 * onNotesClicked callback, which callers can replace. Both callbacks do nothing by default, so
 * clicks before they are assigned are ignored.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails

import android.content.Context
import android.util.AttributeSet
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.view.sectionedselector.SectionedSelectorView

class FoodDetailsSectionedSelectorView(
    context: Context,
    attrs: AttributeSet,
) : SectionedSelectorView(context, attrs) {
    var onOverviewClicked: () -> Unit = {}
    var onNotesClicked: () -> Unit = {}

    init {
        setSections(
            SectionedSelectorView.SectionInfo(R.string.overview, 0, ::clickOverview),
            SectionedSelectorView.SectionInfo(R.string.notes, 0, ::clickNotes),
        )
    }

    private fun clickOverview() {
        onOverviewClicked()
    }

    private fun clickNotes() {
        onNotesClicked()
    }
}
