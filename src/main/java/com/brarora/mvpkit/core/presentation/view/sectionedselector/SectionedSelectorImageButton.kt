/*
 * An image button that can show itself as selected, with its colours swapped between the two
 * states. A click on a button that is not selected highlights it and then runs the stored lambda.
 * The lambda is kept in its own property, apart from the View click listener, so that the selector
 * views can read and wrap it. The selector views also call setIsSelected to clear the other
 * buttons.
 */
package com.brarora.mvpkit.core.presentation.view.sectionedselector

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import com.brarora.mvpkit.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.addBounce
import kotlinx.android.synthetic.main.view_sectioned_selector_image_button.view.*

class SectionedSelectorImageButton(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private var isSectionSelected = false
    var onClickListener: (() -> Unit)? = null
        private set

    init {
        inflate(context, R.layout.view_sectioned_selector_image_button, this)
        this.addBounce()
        attachListener()
    }

    fun setSectionIcon(@DrawableRes iconRes: Int) {
        ivIcon.setImageResource(iconRes)
    }

    // Selected gives a white icon on a highlight background. Unselected gives the reverse.
    fun setIsSelected(isSelected: Boolean) {
        if (isSelected) {
            ivIcon.imageTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.white))
            llRoot.setBackgroundColor(BaseApplication.getColor(R.color.highlight))
        } else {
            ivIcon.imageTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.highlight))
            llRoot.setBackgroundColor(BaseApplication.getColor(R.color.white))
        }
        // This flag is read by the click guard. It is updated both by clicks and by the parent's
        // calls, so the guard always sees the last state that was shown.
        isSectionSelected = isSelected
    }

    fun setClickListener(listener: () -> Unit) {
        onClickListener = listener
    }

    private fun attachListener() {
        setOnClickListener {
            // A repeated click on the current section does nothing, so its callback does not fire
            // twice.
            if (isSectionSelected) return@setOnClickListener
            setIsSelected(true)
            onClickListener?.invoke()
        }
    }
}
