// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here.
// XAxis is the horizontal axis; its line is drawn at the bottom or top of the content area.
package com.github.mikephil.charting.components

class XAxis : AxisBase() {

    enum class XAxisPosition {
        TOP,
        BOTTOM
    }

    var position: XAxisPosition = XAxisPosition.TOP
}
