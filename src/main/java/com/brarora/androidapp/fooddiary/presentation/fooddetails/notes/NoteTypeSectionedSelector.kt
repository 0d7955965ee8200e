/*
 * An image selector with two sections, a pencil icon and a warning icon, whose clicks go to the
 * replaceable onRegularClicked and onWarningClicked callbacks.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.notes

import android.content.Context
import android.util.AttributeSet
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.view.sectionedselector.SectionedImageSelectorView

internal class NoteTypeSectionedSelector(
    context: Context,
    attrs: AttributeSet
) : SectionedImageSelectorView(context, attrs) {

    /**
     * These default to no-ops, so a click before assignment does nothing. The private handlers
     * read the property at click time, so a later reassignment takes effect.
     */
    var onRegularClicked: (() -> Unit) = { }
    var onWarningClicked: (() -> Unit) = { }

    init {
        setSections(
            SectionInfo(
                iconRes = R.drawable.ic_pencil,
                onClick = ::clickRegular
            ), SectionInfo(
                iconRes = R.drawable.ic_warning,
                onClick = ::clickWarning
            )
        )
    }

    private fun clickRegular() {
        onRegularClicked()
    }

    private fun clickWarning() {
        onWarningClicked()
    }
}
