/*
 * Draws one day cell of the month calendar, adapting its text and markers to the data passed into
 * bind. Each bind turns the cell's date into the start-of-day epoch millis in the device's default
 * zone. That value picks today's styling by comparing it with the today value given to the
 * constructor, and it is also what a click reports. The search circle and mood marker are shown or
 * hidden on every bind, so a reused container takes on the new day's state.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar

import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.model.DayOwner
import com.kizitonwose.calendarview.ui.ViewContainer

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

/**
 * today must be a start-of-day millis value in the default zone, because it is compared for exact
 * equality with the value computed in bind.
 */
class CalendarDayContainer(view: View, val today: Long) : ViewContainer(view) {
    private val calendarDay = view.findViewById<TextView>(R.id.tvDayOfMonth)
    private val mood = view.findViewById<ImageView>(R.id.ivMood)
    private val searchCircle = view.findViewById<ImageView>(R.id.ivSearchCircle)

    companion object {
        // Shared by every container and used only as a base; the chained with* calls in bind
        // return new instances and leave it unchanged.
        private val dateTime = DateTime()
    }

    fun bind(
        day: CalendarDay,
        onDayClicked: (Long) -> Unit,
        includedInQuery: Boolean,
        moodRating: LogRating?
    ) {
        addBounce(view)
        // Example: a cell dated on the 5th gives the millis for 00:00 on the 5th in the default
        // zone, so any moment that day maps to the same value.
        val millis = dateTime
            .withYear(day.date.year)
            .withMonthOfYear(day.date.monthValue)
            .withDayOfMonth(day.date.dayOfMonth)
            .withZone(DateTimeZone.getDefault())
            .withTimeAtStartOfDay()
            .millis

        with(calendarDay) {
            text = day.date.dayOfMonth.toString()
            setTypeface(
                if (millis == today) Typeface.DEFAULT_BOLD else Typeface.SANS_SERIF
            )
            setTextColor(
                ContextCompat.getColor(
                    context, when {
                        // Today's colour wins over ownership, so today stays blue even when it
                        // belongs to an adjacent month; other days outside this month are dimmed.
                        millis == today -> R.color.toolbar_blue
                        day.owner == DayOwner.THIS_MONTH -> R.color.secondaryText
                        else -> R.color.dividerColor
                    }
                )
            )
        }

        view.setOnClickListener {
            onDayClicked.invoke(millis)
        }

        searchCircle.setVisibleIf(includedInQuery)

        // The colour is set only when a rating exists; with null the marker is hidden, so a colour
        // left from an earlier bind stays out of sight.
        mood.setVisibleIf(moodRating != null)
        moodRating?.let {
            mood.setBackgroundColor(view.context.getColor(it.colorRes))
        }
    }
}
