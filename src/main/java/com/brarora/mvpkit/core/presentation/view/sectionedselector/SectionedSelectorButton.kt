package com.brarora.mvpkit.core.presentation.view.sectionedselector

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.StringRes
import com.brarora.mvpkit.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.addBounce
import com.brarora.mvpkit.core.util.tools.setVisibleIf
import kotlinx.android.synthetic.main.view_sectioned_selector_button.view.*

class SectionedSelectorButton(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    private var isSectionSelected = false
    // SectionedSelectorView reads this to chain its own handling after it.
    var onClickListener: (() -> Unit)? = null
        private set

    init {
        inflate(context, R.layout.view_sectioned_selector_button, this)
        this.addBounce()
        attachListener()
    }

    fun setSectionName(@StringRes nameRes: Int) {
        tvText.setText(nameRes)
    }

    // The counter is shown only for a positive count.
    fun setNotificationCount(count: Int) {
        tvNotificationCounter.text = count.toString()
        tvNotificationCounter.setVisibleIf(count > 0)
    }

    // Selected shows white text on a highlight background, and unselected shows the inverse.
    fun setIsSelected(isSelected: Boolean) {
        if (isSelected) {
            tvText.setTextColor(BaseApplication.getColor(R.color.white))
            llRoot.setBackgroundColor(BaseApplication.getColor(R.color.highlight))
        } else {
            tvText.setTextColor(BaseApplication.getColor(R.color.highlight))
            llRoot.setBackgroundColor(BaseApplication.getColor(R.color.white))
        }
        isSectionSelected = isSelected
    }

    // Replaces any earlier listener instead of adding to it.
    fun setClickListener(listener: () -> Unit) {
        onClickListener = listener
    }

    private fun attachListener() {
        setOnClickListener {
            // A tap on the already selected button is ignored.
            if (isSectionSelected) return@setOnClickListener
            setIsSelected(true)
            onClickListener?.invoke()
        }
    }
}
