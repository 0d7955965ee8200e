// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here.
// LineData is the list of data sets a LineChart draws.
package com.github.mikephil.charting.data

class LineData {

    val dataSets = ArrayList<LineDataSet>()

    fun addDataSet(dataSet: LineDataSet) {
        dataSets.add(dataSet)
    }
}
