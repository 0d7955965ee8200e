// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here.
// Easing holds the easing curves the chart animations run with.
package com.github.mikephil.charting.animation

import android.animation.TimeInterpolator

object Easing {

    fun interface EasingFunction : TimeInterpolator

    /**
     * Quadratic ease in for the first half, ease out for the second.
     */
    @JvmField
    val EaseInOutQuad = EasingFunction { input ->
        val t = input * 2f
        if (t < 1f) 0.5f * t * t else -0.5f * ((t - 1f) * (t - 3f) - 1f)
    }
}
