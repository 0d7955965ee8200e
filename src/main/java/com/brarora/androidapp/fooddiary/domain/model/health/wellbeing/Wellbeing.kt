/*
 * Groups wellbeing metrics and combines their ratings via LogRating.fromLogRatingList, within one
 * entry or per type across entries.
 */
package com.brarora.androidapp.fooddiary.domain.model.health.wellbeing

import android.os.Parcelable
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import kotlinx.parcelize.Parcelize

@Parcelize
data class Wellbeing(val metrics: List<WellbeingMetric>) : Parcelable {

    fun medianLogRating() = metrics.map { it.rating }.let { LogRating.fromLogRatingList(it) }
    fun medianRating() = medianLogRating().rating

    companion object {

        /**
         * Merges entries into one Wellbeing with one metric for each type seen, in first-seen
         * order, each built from that type's combined ratings; empty input yields no metrics.
         */
        fun fromAverage(input: List<Wellbeing>): Wellbeing {

            val metrics = input
                .flatMap { it.metrics }
                .groupBy { it.type }
                .map { (type, metrics) ->
                    WellbeingMetric(
                        type = type,
                        rating = LogRating.fromLogRatingList(metrics.map { it.rating })
                    )
                }

            return Wellbeing(metrics)

        }
    }
}
