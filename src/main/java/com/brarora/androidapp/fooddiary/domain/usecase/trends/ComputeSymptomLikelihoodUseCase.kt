/*
 * Measures how often an item appears in the days before a symptom. Logs are bucketed by whole days
 * before the symptom, and the result is the share of buckets that contain the anchor's normalised
 * name. The first invoke filters and groups the logs, then hands them to the second invoke.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.trends

import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.mvpkit.core.domain.model.NamedLog
import org.joda.time.Days
import java.util.concurrent.TimeUnit

/**
 * The log frequency n that is present as symptom
 * in the timeframe t mapped on a range of 0 and 1.
 */
class ComputeSymptomLikelihoodUseCase {

    /**
     *
     * @param timeframe precedes the symptom
     */
    operator fun invoke(
        anchor: NamedLog,
        symptomAnchor: Symptom,
        allLogs: List<NamedLog>,
        timeframe: Long,
        timeUnit: TimeUnit,
    ): Float {
        val symptomTime = symptomAnchor.creationDateTime()
        // toDays truncates, so a timeframe of 36 hours gives 1 day.
        val timeframeDays = timeUnit.toDays(timeframe)
        val logsGroupedByDay = allLogs
            .filter {
                val daysDifference = Days.daysBetween(it.creationDateTime(), symptomTime).days
                // The range is inclusive, with day 0 being the symptom's own day. Logs a full day
                // or more after the symptom give negative offsets and are dropped.
                daysDifference in 0..timeframeDays
            }
            .groupBy { Days.daysBetween(it.creationDateTime(), symptomTime).days }
        return invoke(anchor, logsGroupedByDay)
    }

    operator fun invoke(
        anchor: NamedLog,
        logsGroupedByDay: Map<Int, List<NamedLog>>,
    ): Float {
        if (logsGroupedByDay.isEmpty()) return 0f

        var occurrencesCount = 0
        for (daysBeforeSymptom in logsGroupedByDay) {
            val isPresent = daysBeforeSymptom.value
                .map { it.normalisedName() }
                .contains(anchor.normalisedName())
            if (isPresent) occurrencesCount++
        }
        // Only days with at least one log count in the denominator. For example, logs on days 0, 1
        // and 3, with the anchor on days 0 and 3, give 2/3.
        return occurrencesCount.toFloat() / logsGroupedByDay.size
    }
}
