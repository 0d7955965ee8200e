/*
 * Builds a row of image buttons inside the inflated llRoot, one per SectionInfo, and keeps at most
 * one of them highlighted. setSections posts its rebuild to llRoot, so the work runs later on the
 * view's message queue. Each button's stored callback is wrapped: the section's own onClick runs
 * first, and then every button in the same batch is told whether it is the one selected.
 * selectIndex is posted to the same queue, so it runs after any rebuild that was queued before it.
 */
package com.brarora.mvpkit.core.presentation.view.sectionedselector

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.brarora.mvpkit.R
import kotlinx.android.synthetic.main.view_sectioned_image_selector.view.*

open class SectionedImageSelectorView(
    context: Context,
    attrs: AttributeSet
) :
    LinearLayout(context, attrs) {

    data class SectionInfo(
        @DrawableRes val iconRes: Int,
        val onClick: () -> Unit,
        val isSelected: Boolean = false
    )

    init {
        inflate(context, R.layout.view_sectioned_image_selector, this)
    }

    /**
     * Set a list of sections
     * Selects the sections marked as selected, or the section at index 0 if none is marked
     */
    protected fun setSections(vararg sections: SectionInfo) {
        llRoot.post {
            llRoot.removeAllViews()
            // Initial choice: with marks [false, true, false] only index 1 is highlighted, and
            // with no marks index 0 is highlighted. If several are marked, each marked one starts
            // highlighted. No onClick is run for the initial choice.
            val anySelected = sections.any { it.isSelected }
            val views = sections.map {
                SectionedSelectorImageButton(llRoot.context, null)
                    .apply {
                        setSectionIcon(it.iconRes)
                        setClickListener(it.onClick)
                    }
            }
            // The previous callback is captured before it is replaced, so the wrapper does not
            // call itself.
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
                val isSelected = if (anySelected) sections[index].isSelected else index == 0
                button.setIsSelected(isSelected)
                llRoot.addView(button)
            }
        }
    }

    fun selectIndex(index: Int) {
        // The click goes through the button's own handler, which ignores a button that is already
        // selected.
        llRoot.post { llRoot.getChildAt(index).performClick() }
    }

    val root: LinearLayout get() = llRoot
}
