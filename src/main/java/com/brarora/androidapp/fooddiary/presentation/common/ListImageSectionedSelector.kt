/*
 * A two-section toggle, list or thumbnails, that forwards each section's click to a settable
 * callback.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.util.AttributeSet

import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.view.sectionedselector.SectionedImageSelectorView

class ListImageSectionedSelector(context: Context, attrs: AttributeSet) : SectionedImageSelectorView(context, attrs) {
    init {
        // The section handlers read onListClicked and onImageClicked, declared below, which works
        // because they only run on clicks after construction.
        setSections(SectionInfo(R.drawable.ic_list, ::clickList),
                SectionInfo(R.drawable.ic_thumbnails, ::clickImage))
    }

    var onListClicked: () -> Unit = {}
    var onImageClicked: () -> Unit = {}

    private fun clickList() {
        onListClicked()
    }

    private fun clickImage() {
        onImageClicked()
    }
}
