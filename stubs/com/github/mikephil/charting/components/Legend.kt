// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here.
// Legend: when enabled, the chart writes each data set's label in its colour below the lines.
package com.github.mikephil.charting.components

class Legend {
    var isEnabled: Boolean = true
}
