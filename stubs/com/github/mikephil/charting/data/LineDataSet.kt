// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here.
// LineDataSet keeps a line's entries and its look; LineChart draws it. Sizes are in dp.
package com.github.mikephil.charting.data

import android.graphics.Color

class LineDataSet(entries: List<Entry>, val label: String) {

    enum class Mode {
        LINEAR,
        HORIZONTAL_BEZIER
    }

    val entries: List<Entry> = ArrayList(entries)

    var color: Int = Color.rgb(140, 234, 255)
    var lineWidth: Float = 1f
    var circleRadius: Float = 4f
    var circleHoleRadius: Float = 2f

    /**
     * Kept for callers; the stand-in chart joins the points with straight segments in every mode.
     */
    var mode: Mode = Mode.LINEAR

    internal var circleColor: Int = Color.rgb(140, 234, 255)
    internal var drawValues: Boolean = true

    fun setCircleColor(color: Int) {
        circleColor = color
    }

    fun setDrawValues(enabled: Boolean) {
        drawValues = enabled
    }
}
