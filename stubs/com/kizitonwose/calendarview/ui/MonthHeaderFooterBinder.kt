// Stand-in for kizitonwose CalendarView 0.3 (com.kizitonwose.calendarview), which is not served here.
// MonthHeaderFooterBinder makes a container for a month's header view and binds the month to it.
package com.kizitonwose.calendarview.ui

import android.view.View
import com.kizitonwose.calendarview.model.CalendarMonth

interface MonthHeaderFooterBinder<T : ViewContainer> {
    fun create(view: View): T
    fun bind(container: T, month: CalendarMonth)
}
