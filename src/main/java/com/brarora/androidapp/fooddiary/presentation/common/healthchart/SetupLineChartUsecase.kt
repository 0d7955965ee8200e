/*
 * Applies fixed, display-only styling to a health line chart: no description, legend or touch,
 * hidden axis labels, and a fixed vertical range. The caller sets the data and the x range
 * afterwards.
 */
package com.brarora.androidapp.fooddiary.presentation.common.healthchart

import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis

object SetupLineChartUsecase {

    operator fun invoke(chart: LineChart) {
        chart.description = null
        chart.legend.isEnabled = false
        chart.setTouchEnabled(false)
        // The extra 16 at the bottom, together with the x-axis yOffset, leaves room below the
        // plot.
        chart.setExtraOffsets(0f, 0f, 0f, 16f)

        val rightAxis: YAxis = chart.axisRight
        // Forcing five evenly spaced label positions sets where the right axis's grid lines fall,
        // even though its labels and line are hidden.
        rightAxis.setLabelCount(5, true)
        rightAxis.setDrawLabels(false)
        rightAxis.setDrawAxisLine(false)

        val leftAxis: YAxis = chart.axisLeft

        // The left axis is hidden but its bounds still fix the vertical scale; the 0.02 margins
        // keep points at 1 and 5 from sitting on the edges.
        leftAxis.axisMaximum = 5.02f
        leftAxis.axisMinimum = 0.98f
        leftAxis.isEnabled = false
        leftAxis.setDrawLabels(false)
        leftAxis.setDrawAxisLine(false)

        val xAxis = chart.xAxis
        xAxis.yOffset = 20f
        xAxis.isEnabled = true
        xAxis.position = XAxis.XAxisPosition.BOTTOM
        xAxis.setDrawGridLines(false)
        xAxis.setDrawLabels(false)
        xAxis.setDrawLimitLinesBehindData(true)
        xAxis.setDrawAxisLine(true)
    }

}
