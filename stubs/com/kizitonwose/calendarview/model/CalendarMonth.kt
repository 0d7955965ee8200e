// Stand-in for kizitonwose CalendarView 0.3 (com.kizitonwose.calendarview), which is not served here.
// CalendarMonth is one month of the calendar: its week rows of seven days each, the rows padded
// with the days of the neighbouring months.
package com.kizitonwose.calendarview.model

import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth

class CalendarMonth(val yearMonth: YearMonth, val weekDays: List<List<CalendarDay>>) {

    val year: Int get() = yearMonth.year

    internal companion object {
        fun of(yearMonth: YearMonth, firstDayOfWeek: DayOfWeek): CalendarMonth {
            val first = yearMonth.atDay(1)
            val leading = (first.dayOfWeek.value - firstDayOfWeek.value + 7) % 7
            val cells = leading + yearMonth.lengthOfMonth()
            val rows = (cells + 6) / 7
            val start = first.minusDays(leading.toLong())
            val weeks = List(rows) { row ->
                List(7) { column ->
                    val date = start.plusDays((row * 7 + column).toLong())
                    val owner = when {
                        date.isBefore(first) -> DayOwner.PREVIOUS_MONTH
                        date.isAfter(yearMonth.atEndOfMonth()) -> DayOwner.NEXT_MONTH
                        else -> DayOwner.THIS_MONTH
                    }
                    CalendarDay(date, owner)
                }
            }
            return CalendarMonth(yearMonth, weeks)
        }
    }
}
