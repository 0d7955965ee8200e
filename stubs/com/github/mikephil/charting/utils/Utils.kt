// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here.
// Utils keeps the display metrics given at init, so the chart can turn dp sizes into pixels.
package com.github.mikephil.charting.utils

import android.content.Context
import android.content.res.Resources
import android.util.DisplayMetrics

object Utils {

    private var metrics: DisplayMetrics? = null

    @JvmStatic
    fun init(context: Context) {
        metrics = context.resources.displayMetrics
    }

    /**
     * Before init the system metrics are used.
     */
    @JvmStatic
    fun convertDpToPixel(dp: Float): Float =
        dp * (metrics ?: Resources.getSystem().displayMetrics).density
}
