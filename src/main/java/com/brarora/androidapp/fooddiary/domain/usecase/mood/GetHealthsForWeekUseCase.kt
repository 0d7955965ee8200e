package com.brarora.androidapp.fooddiary.domain.usecase.mood

import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.util.UserConfig

import org.joda.time.DateTime

class GetHealthsForWeekUseCase(
        private val userConfig: UserConfig = UserConfig()) {

    /**
     * Keeps only entries whose creation date falls in the same week as dateTime, using the user's
     * week-start setting. Week numbers and week-based years are compared.
     */
    fun invoke(health: List<Health>, dateTime: DateTime): List<Health> {
        val weekStartsOnMonday = userConfig.weekStartsOnMonday()
        val isSunday = dateTime.dayOfWeek == 7
        // When weeks start on Sunday, a Sunday belongs to the following ISO week
        val weekDate = if (weekStartsOnMonday || !isSunday) dateTime else dateTime.plusDays(1)
        val weekNumber = weekDate.weekOfWeekyear
        val weekYear = weekDate.weekyear

        return health.filter {
            val dt = it.creationDateTime()
            var currentIsSunday = dt.dayOfWeek == 7
            // Each entry gets the same Sunday shift as dateTime, so both sides are counted one
            // way. With Sunday-start weeks, a Sunday in ISO week 10 counts as week 11.
            val currentWeekDate = if (weekStartsOnMonday || !currentIsSunday) dt else dt.plusDays(1)
            val currentWeekNumber = currentWeekDate.weekOfWeekyear
            currentWeekNumber == weekNumber && currentWeekDate.weekyear == weekYear
        }
    }
}
