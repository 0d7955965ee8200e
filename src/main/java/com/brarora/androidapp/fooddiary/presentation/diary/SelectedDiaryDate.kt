package com.brarora.androidapp.fooddiary.presentation.diary

import org.joda.time.DateTime

object SelectedDiaryDate {

    // Keeps the chosen day but takes the current time of day
    var selectedDate: DateTime = DateTime.now()
        set(value) {
            // The setter doesn't run for the initial value, which already carries the current
            // time.
            val now = DateTime.now()
            field = value.withHourOfDay(now.hourOfDay)
                .withMinuteOfHour(now.minuteOfHour)
                .withSecondOfMinute(now.secondOfMinute)
        }
}
