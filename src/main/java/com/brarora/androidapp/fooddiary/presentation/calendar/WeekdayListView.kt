/*
 * Custom view that inflates a row of seven weekday labels and fills them with day abbreviations
 * rotated to begin at a chosen day. The start comes from the view's styleable attribute at
 * construction, or later from setStartWeekday.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R

class WeekdayListView(context: Context, attrs: AttributeSet): LinearLayout(context, attrs) {
    enum class FirstWeekDay {MON, TUE, WED, THU, FRI, SAT, SUN}

    private var firstWeekday: FirstWeekDay = FirstWeekDay.MON

    init {
        View.inflate(context, R.layout.widget_weekday_list, this)

        context.obtainStyledAttributes(attrs, R.styleable.WeekdayListView).apply {
            // The integer is used as an ordinal into FirstWeekDay, so it must lie in 0..6; the
            // default 0 gives MON.
            val firstWeekdayIndex = getInt(0, 0)
            firstWeekday = FirstWeekDay.values()[firstWeekdayIndex]
            recycle()
            setupWeekdays(firstWeekdayIndex)
        }
    }

    private fun setupWeekdays(firstWeekdayIndex: Int) {
        val weekdays = FirstWeekDay.values().map{it.name}
        (0..6).forEach {day ->
            (findViewById<LinearLayout>(R.id.root).getChildAt(day) as TextView).let {
                // Rotates with modulo 7: for start index 6 (SUN), child 0 shows SUN and child 1
                // wraps to MON.
                it.text = weekdays[(firstWeekdayIndex + day) % 7]
            }
        }
    }

    fun setStartWeekday(firstWeekday: FirstWeekDay) {
        FirstWeekDay.values().indexOf(firstWeekday).let {
            setupWeekdays(it)
        }
    }
}
