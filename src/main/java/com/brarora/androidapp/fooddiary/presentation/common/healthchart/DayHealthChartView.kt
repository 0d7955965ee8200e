/*
 * A HealthChartView fixed to day mode: it hides the day/week selector, switches to day on
 * construction, and its setData passes an empty map as the second data argument.
 */
package com.brarora.androidapp.fooddiary.presentation.common.healthchart

import android.content.Context
import android.util.AttributeSet
import android.view.View
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import org.joda.time.DateTime

class DayHealthChartView(context: Context, attrs: AttributeSet) : HealthChartView(context, attrs) {

    init {
        // Hiding the selector stops users from switching away, and onDaySelected puts the chart in
        // day mode from the start.
        findViewById<DayWeekSectionedSelectorView>(R.id.dayWeekSelector).visibility = View.GONE
        onDaySelected()
    }

    fun setData(
        dayMoods: Map<Int, List<Health>>,
        selectedDay: DateTime
    ) {
        setData(dayMoods, emptyMap(), selectedDay)
    }
}
