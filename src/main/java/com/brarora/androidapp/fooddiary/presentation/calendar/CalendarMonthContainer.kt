/*
 * Holds the header title and weekday row views, looked up once per view, for CalendarHeaderBinder
 * to fill.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar

import android.view.View
import android.widget.TextView

import com.brarora.androidapp.fooddiary.R
import com.kizitonwose.calendarview.ui.ViewContainer

class CalendarMonthContainer(view: View) : ViewContainer(view) {
    val header = view.findViewById<TextView>(R.id.tvHeader)
    val weekDayList = view.findViewById<WeekdayListView>(R.id.wlvWeekdayList)
}
