// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here.
// AxisBase holds the settings shared by the x and y axes. A NaN minimum or maximum means the
// chart takes that bound from the data. Offsets are in dp.
package com.github.mikephil.charting.components

abstract class AxisBase {

    var isEnabled: Boolean = true
    var axisMinimum: Float = Float.NaN
    var axisMaximum: Float = Float.NaN
    var yOffset: Float = 5f

    internal var drawLabels: Boolean = true
    internal var drawAxisLine: Boolean = true
    internal var drawGridLines: Boolean = true
    internal var drawLimitLinesBehindData: Boolean = false
    internal var labelCount: Int = 6

    fun setDrawLabels(enabled: Boolean) {
        drawLabels = enabled
    }

    fun setDrawAxisLine(enabled: Boolean) {
        drawAxisLine = enabled
    }

    fun setDrawGridLines(enabled: Boolean) {
        drawGridLines = enabled
    }

    /**
     * The stand-in has no limit lines, so this only keeps the flag.
     */
    fun setDrawLimitLinesBehindData(enabled: Boolean) {
        drawLimitLinesBehindData = enabled
    }

    /**
     * The stand-in always spreads the grid lines evenly, as with force = true.
     */
    fun setLabelCount(count: Int, force: Boolean) {
        labelCount = count
    }
}
