/*
 * Shows a two-section image selector, with a list icon first and a line-chart icon second. Each
 * section forwards its click to a replaceable callback. Both callbacks default to doing nothing.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.mood

import android.content.Context
import android.util.AttributeSet
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.view.sectionedselector.SectionedImageSelectorView

class HealthDisplayTypeSectionedSelector(
    context: Context,
    attrs: AttributeSet
) : SectionedImageSelectorView(context, attrs) {

    /**
     * The sections call these through private methods that read the property at click time, so
     * reassigning them after init still takes effect.
     */
    var onRegularClicked: (() -> Unit) = {}
    var onWarningClicked: (() -> Unit) = {}

    init {
        setSections(
            SectionInfo(R.drawable.ic_list, ::clickRegular),
            SectionInfo(R.drawable.ic_line_chart, ::clickWarning)
        )
    }

    private fun clickRegular() {
        onRegularClicked()
    }

    private fun clickWarning() {
        onWarningClicked()
    }

}
