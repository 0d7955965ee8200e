/*
 * Bar that animates its fill's horizontal scale to a signed value over one second. While it does,
 * the fill colour moves from the rating colour of the current scale to that of the new value.
 */
package com.brarora.androidapp.fooddiary.presentation.common.bar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.util.remap
import com.github.florent37.viewanimator.ViewAnimator

class DifferenceBarView(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_difference_bar, this)
    }

    fun setValue(value: Float) {
        // NaN is treated as 0, which collapses the fill to no width.
        val finalValue = if (value.isNaN()) 0f else value

        val progress = findViewById<View>(R.id.progress)
        // The start colour is read from the scale the fill has before the animation, so repeated
        // calls blend from wherever the bar last ended.
        val startColor = getColorForValue(progress.scaleX)
        val finalColor = getColorForValue(finalValue)

        ViewAnimator.animate(progress)
            .scaleX(progress.scaleX, finalValue)
            .backgroundColor(startColor, finalColor)
            .duration(1000)
            .start()
    }

    private fun getColorForValue(value: Float): Int {
        // The value is passed to remap with a -1..1 source and a 1..5 target, and LogRating
        // chooses the colour from the result.
        val remapped = value.remap(-1f, 1f, 1f, 5f)
        return context.getColor(
            LogRating.from(remapped).colorRes
        )
    }
}
