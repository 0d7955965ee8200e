/*
 * Scores each logged item by the health ratings that follow it. Health entries are bucketed by
 * day, and each log collects the entries recorded up to a week after it. The collected ratings are
 * then averaged per normalised log name, with later entries counted more times. Logs that share a
 * normalised name pool their entries into one average.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.trends

import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.mvpkit.core.domain.model.NamedLog
import org.joda.time.Days

class GetLogRatingsUseCase() {
    companion object {
        // only consider a week worth of ratings
        private const val WEEK_IN_MILLIS = 1000 * 60 * 60 * 24 * 7
    }

    operator fun invoke(logs: List<NamedLog>, health: List<Health>): Map<String, Float> {
        // Keyed by start-of-day millis, so the per-log search below scans days rather than every
        // health entry.
        val healthDateToObjects = HashMap<Long, ArrayList<Health>>()
        health.forEach { healthObject ->
            val key = healthObject.creationDateTime().withTimeAtStartOfDay().millis
            healthDateToObjects.getOrPut(key) { ArrayList() }.add(healthObject)
        }

        val logNamesToMoods = HashMap<String, ArrayList<Pair<Health, Int>>>()

        logs.forEach { log ->
            val normalisedLogCreationDate = log.creationDateTime().withTimeAtStartOfDay().millis
            val normalisedLogName = log.normalisedName()

            // get all health days that fall within a week after the log's day
            val healthDaysAfterLog = healthDateToObjects.keys.filter { healthDay ->
                val difference = healthDay - normalisedLogCreationDate
                // This is a coarse day-level filter; entries on each kept day are checked again
                // below against the exact creation times.
                difference in 0..WEEK_IN_MILLIS
            }

            healthDaysAfterLog.forEach { date ->
                logNamesToMoods.getOrPut(normalisedLogName) { ArrayList() }.addAll(
                    (healthDateToObjects[date] ?: emptyList()).filter {
                        val difference = it.utcCreationTime - log.utcCreationTime
                        difference in 0..WEEK_IN_MILLIS
                    }.map {
                        Pair(it, Days.daysBetween(log.creationDateTime(), it.creationDateTime()).days)
                    }
                )
            }
        }

        // If a name's lists yield no ratings, the average divides 0 by 0 and gives NaN, which the
        // final filter drops from the map.
        return logNamesToMoods.mapValues { entry: Map.Entry<String, ArrayList<Pair<Health, Int>>> ->
            entry.value
                .flatMap { (healthDto, dayDifference) ->
                    // generate enough log ratings to match how much time has elapsed since
                    // this log, so health entries further from the log weigh more
                    val calculatedRatings = mutableListOf<LogRating>()
                    if (dayDifference >= 0) {
                        // An entry at day difference d contributes d + 1 copies of its median
                        // rating; for example, rating 2 on day 0 and rating 5 on day 2 give (2 +
                        // 5·3) / 4 = 4.25.
                        repeat(dayDifference + 1) {
                            calculatedRatings.add(healthDto.medianLogRating())
                        }
                    }
                    calculatedRatings
                }
                .let { ratings ->
                    (ratings.fold(0f) { sum, rating -> sum + rating.rating.toFloat() } / ratings.size)
                }
        }.filterValues { !it.isNaN() }
    }
}
