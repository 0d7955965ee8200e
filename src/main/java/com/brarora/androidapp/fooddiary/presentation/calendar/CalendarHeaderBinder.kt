/*
 * Fills each month header with a capitalised month name followed by the year and sets the weekday
 * row's first day. The start day is read from UserConfig on every bind, so a changed setting
 * appears the next time a header is bound.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar

import android.view.View
import android.widget.TextView

import com.brarora.androidapp.fooddiary.util.UserConfig
import com.kizitonwose.calendarview.model.CalendarMonth
import com.kizitonwose.calendarview.ui.MonthHeaderFooterBinder

import java.util.Locale

class CalendarHeaderBinder(private val userConfig: UserConfig = UserConfig()) :
    MonthHeaderFooterBinder<CalendarMonthContainer> {
    override fun create(view: View): CalendarMonthContainer {
        return CalendarMonthContainer(view)
    }

    override fun bind(container: CalendarMonthContainer, month: CalendarMonth) {
        // Example: MARCH becomes march and then March, followed by a space and the year; both case
        // changes use the default locale.
        container.header.text = "${
            month.yearMonth.month.name
                .lowercase(Locale.getDefault())
                .replaceFirstChar {
                    if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
                }} ${month.year}"

        // Monday when the user setting says so; Sunday otherwise.
        container.weekDayList.setStartWeekday(
            if (userConfig.weekStartsOnMonday()) {
                WeekdayListView.FirstWeekDay.MON
            } else {
                WeekdayListView.FirstWeekDay.SUN
            }
        )
    }
}
