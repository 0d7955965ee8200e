package com.brarora.androidapp.fooddiary.domain.usecase.mood

import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.util.UserConfig

import org.joda.time.DateTime

class GetHealthsForWeekUseCase(
        private val userConfig: UserConfig = UserConfig()) {

    /**
     * Keeps only entries whose creation date falls in the same week as dateTime, using the user's
     * week-start setting. Only week numbers are compared.
     */
    fun invoke(health: List<Health>, dateTime: DateTime): List<Health> {
        val weekStartsOnMonday = userConfig.weekStartsOnMonday()
        val isSunday = dateTime.dayOfWeek == 7
        // When weeks start on Sunday, a Sunday belongs to the following ISO week
        val weekNumber = if (weekStartsOnMonday || !isSunday) dateTime.weekOfWeekyear else dateTime.weekOfWeekyear.inc()

        return health.filter {
            val dt = it.creationDateTime()
            var currentIsSunday = dt.dayOfWeek == 7
            // Each entry gets the same Sunday shift as dateTime, so both sides are counted one
            // way. With Sunday-start weeks, a Sunday in ISO week 10 counts as week 11.
            val currentWeekNumber = if (weekStartsOnMonday || !currentIsSunday) dt.weekOfWeekyear else dt.weekOfWeekyear.inc()
            currentWeekNumber == weekNumber
        }
    }
}
