/*
 * Groups health entries into buckets keyed by the hour or the weekday of their creation time. Each
 * bucket keeps entries in input order, and keys with no entries are absent from the returned map.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.mood

import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.util.UserConfig

class MapHealthsToTimeUseCase(private val userConfig: UserConfig = UserConfig()) {

    fun mapToHourOfDay(health: List<Health>): Map<Int, List<Health>> {
        val result = mutableMapOf<Int, MutableList<Health>>()

        health.forEach {
            result.getOrPut(it.creationDateTime().hourOfDay, { mutableListOf() }).add(it)
        }

        return result
    }

    fun mapToDayOfWeek(health: List<Health>): Map<Int, List<Health>> {
        val result = mutableMapOf<Int, MutableList<Health>>()

        health.forEach {
            val dateTime = it.creationDateTime()

            var dayOfWeek = dateTime.dayOfWeek
            if (!userConfig.weekStartsOnMonday()) {
                // When the week does not start on Monday, shifts the weekday number up by one, so
                // 7 wraps to 1 and, for example, 3 becomes 4; otherwise the value is kept as is.
                dayOfWeek = if (dateTime.dayOfWeek == 7) {
                    1
                } else {
                    (dayOfWeek + 1)
                }
            }

            result.getOrPut(dayOfWeek, { mutableListOf() }).add(it)
        }

        return result
    }
}
