// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here.
// YAxis is a vertical axis on the left or right of the content area.
package com.github.mikephil.charting.components

class YAxis(val side: AxisDependency) : AxisBase() {

    enum class AxisDependency {
        LEFT,
        RIGHT
    }
}
