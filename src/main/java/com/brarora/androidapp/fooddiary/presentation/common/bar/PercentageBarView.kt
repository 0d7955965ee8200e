/*
 * Bar that animates its fill to a fraction, normally 0..1, and shows that fraction as a
 * whole-number percentage. The fill colour moves over one second from the rating of the current
 * scale to the rating of the new fraction.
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
import me.grantland.widget.AutofitTextView
import kotlin.math.roundToInt

class PercentageBarView(
    context: Context, attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_percentage_bar, this)
    }

    fun setValue(value: Float) {
        // NaN is shown as an empty bar and as 0%.
        val finalValue = if (value.isNaN()) 0f else value

        val progress = findViewById<View>(R.id.progress)
        val startColor = getColorForValue(progress.scaleX)
        val finalColor = getColorForValue(finalValue)

        ViewAnimator.animate(progress)
            .scaleX(progress.scaleX, finalValue)
            .backgroundColor(startColor, finalColor)
            .duration(1000)
            .start()

        // The text changes at once while the bar animates; for example, 0.456 becomes 45.6 and
        // rounds to 46%.
        findViewById<AutofitTextView>(R.id.percent).text = "${(finalValue * 100).roundToInt()}%"
    }

    private fun getColorForValue(value: Float): Int {
        // The target range runs from 5 down to 1, the reverse of DifferenceBarView. A fuller bar
        // therefore moves toward 1 before LogRating chooses the colour.
        val remapped = value.remap(0f, 1f, 5f, 1f)
        return context.getColor(
            LogRating.from(remapped).colorRes
        )
    }

}
