/*
 * Shows an average rating on a 1 to 5 scale as a bar. The bar's horizontal scale and the colour of
 * both bar and label animate from their current state to the new value over one second. The label
 * switches at once to the value with one decimal. Loading and no-data overlays are toggled on
 * their own.
 */
package com.brarora.androidapp.fooddiary.presentation.trends

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.util.remap
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.github.florent37.viewanimator.ViewAnimator

import me.grantland.widget.AutofitTextView

class TrendsRatingBarView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_trends_rating_bar, this)
    }

    fun setValue(value: Float) {
        // Maps the 1 to 5 rating range onto the 0 to 1 range used as the bar's scaleX.
        var translatedValue = value.remap(1f, 5f, 0f, 1f)
        // A NaN rating collapses the bar to zero width rather than passing NaN to the animation.
        if (translatedValue.isNaN()) {
            translatedValue = 0f
        }

        // The start colour comes from the bar's current scale, so the colour animation begins from
        // what is already on screen.
        val currentValue = findViewById<View>(R.id.progress).scaleX
        val currentColor = getColorForValue(currentValue)
        val newColor = getColorForValue(translatedValue)
        ViewAnimator.animate(findViewById<View>(R.id.progress))
            .scaleX(findViewById<View>(R.id.progress).scaleX, translatedValue)
            .backgroundColor(currentColor, newColor)
            .andAnimate(findViewById<AutofitTextView>(R.id.rating))
            .backgroundColor(currentColor, newColor)
            .duration(1000)
            .start()

        // The label shows the raw rating, not the remapped value, so 4 is shown as "4.0".
        findViewById<AutofitTextView>(R.id.rating).text = "%.1f".format(value)
    }

    fun setLoading(isLoading: Boolean) {
        findViewById<FrameLayout>(R.id.loading).setVisibleIf(isLoading)
    }

    fun setEmpty(isEmpty: Boolean) {
        findViewById<LinearLayout>(R.id.noData).setVisibleIf(isEmpty)
    }

    /**
     * Reverses setValue's mapping, turning a 0 to 1 scale back into a 1 to 5 rating so LogRating
     * can pick its colour.
     */
    private fun getColorForValue(value: Float): Int {
        val rating = value.remap(0f, 1f, 1f, 5f)
        return context.getColor(LogRating.from(rating).colorRes)
    }
}
