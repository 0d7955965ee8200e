/*
 * Shows a row of buttons, one for each visible LogRating. The row either stands expanded as full
 * labelled choices or collapses into thin strips with the chosen rating highlighted. The state
 * lives in expanded and selectedRating, and expand and collapse animate every button between 64dp
 * and 16dp high. A tap on a collapsed row expands it and reports onExpanded; a tap on an expanded
 * row reports the rating and collapses with that rating selected. The lazy buttons are first built
 * in init, which adds them to llRoot before it applies the minimized attribute.
 */
package com.brarora.androidapp.fooddiary.presentation.common.lograting

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.util.dpToPx
import com.github.florent37.viewanimator.ViewAnimator

class LogRatingSelectorView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {
    private var listener: LogRatingListener? = null
    private var selectedRating: LogRating? = null
    /**
     * Decides what a tap does; it is set at the end of expand and collapse.
     */
    private var expanded: Boolean = false
    private var white: Int = ContextCompat.getColor(context, R.color.white)
    private var transparent: Int = ContextCompat.getColor(context, R.color.transparent)
    /**
     * Each button starts invisible. Once posted, it takes an equal integer share of this view's
     * measured width and then fades in over 300ms. For example, 300px across 4 visible ratings
     * gives 75px each, and any remainder pixels are left unused.
     */
    private val buttons: List<LogRatingButton> by lazy {
        LogRating.values().filter { it.visible }.map { logRating ->
            LogRatingButton(logRating, context).apply {
                val text = context.getString(logRating.nameRes)
                this.setText(text)
                alpha = 0f
                textButton.setBackgroundColor(context.getColor(logRating.colorRes))

                setClickListener(this)

                post {
                    (layoutParams as LayoutParams).apply {
                        width = this@LogRatingSelectorView.measuredWidth / LogRating.values().filter { it.visible }.size
                    }.run { layoutParams = this }

                    ViewAnimator.animate(this)
                        .alpha(alpha,1f)
                        .duration(300)
                        .start()
                }
            }
        }
    }

    init {
        inflate(context, R.layout.view_log_rating_selector, this)

        buttons.forEach {
            findViewById<LinearLayout>(R.id.llRoot).addView(it)
        }

        attrs.let {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.LogRatingSelectorView)

            val minimized = attributes.getBoolean(R.styleable.LogRatingSelectorView_minimized, false)

            // The row is expanded unless minimized is true; both calls animate from the buttons'
            // current heights.
            if (!minimized) expand() else collapse()

            attributes.recycle()
        }
    }

    override fun setEnabled(enabled: Boolean) {
        buttons.forEach {
            it.isEnabled = enabled
        }
    }

    fun setListener(listener: LogRatingListener) {
        this.listener = listener
    }

    /**
     * Null until a rating is chosen by a tap or by selectValue, and null again after
     * clearSelection.
     */
    val rating: LogRating? get() = selectedRating

    fun selectValue(logRating: LogRating) {
        collapse(logRating)
    }

    fun setExpanded(isExpanded: Boolean) {
        // Collapsing here keeps the current selection highlighted instead of clearing it.
        if (isExpanded) expand() else collapse(selectedRating)
    }

    fun clearSelection() {
        // Saves the mode, drops the selection with a plain collapse, then expands the row again if
        // it was expanded.
        val expanded = this.expanded
        collapse()
        setExpanded(expanded)
    }

    private fun expand() {
        buttons.forEach {
            ViewAnimator.animate(it)
                .height(it.height, dpToPx(64))
                .duration(300)
                .start()
            ViewAnimator.animate(it.textButton)
                .textColor(it.textButton.currentTextColor, white)
                .alpha(it.textButton.alpha, 1f)
                .duration(300)
                .start()
        }
        expanded = true
    }

    private fun collapse(logRating: LogRating? = null) {
        selectedRating = logRating
        buttons.forEach {
            // Alpha applies to the whole label view, including its coloured background. The
            // selected strip therefore stays solid while the others fade to 0.2, and with null
            // every strip fades.
            val alpha = if (logRating == it.logRating) 1.0f else 0.2f
            ViewAnimator.animate(it)
                .height(it.height, dpToPx(16))
                .duration(300)
                .start()
            ViewAnimator.animate(it.textButton)
                .textColor(it.textButton.currentTextColor, transparent)
                .alpha(it.textButton.alpha, alpha)
                .duration(300)
                .start()
        }
       expanded = false
    }

    private fun setClickListener(button: LogRatingButton) {
        button.setOnClickListener {
            // A tap on a collapsed row only expands it; a rating is reported only from the
            // expanded state.
            if (expanded) {
                listener?.onRatingSelected(button.logRating)
                collapse(button.logRating)
            }
            else {
                listener?.onExpanded()
                expand()
            }
        }
    }

    interface LogRatingListener {
        fun onRatingSelected(logRating: LogRating)
        fun onExpanded()
    }
}
