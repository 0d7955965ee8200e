// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here.
// Entry is one point of a data set.
package com.github.mikephil.charting.data

open class Entry(var x: Float, var y: Float) {

    // The app passes whole-number ratings as y.
    constructor(x: Float, y: Int) : this(x, y.toFloat())
}
