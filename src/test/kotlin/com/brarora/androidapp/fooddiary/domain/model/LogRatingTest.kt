/*
 * Checks how LogRating converts integers, fractional values and lists, and how Wellbeing and
 * Health combine ratings per metric. The assertions fix the scale and its rules: 1 to 5 runs from
 * AWFUL to GREAT, values outside that range and NaN fall back to OKAY, and fractional values are
 * rounded. NONE is left out by the list averaging form but counted by the vararg form.
 */
package com.brarora.androidapp.fooddiary.domain.model

import com.brarora.androidapp.fooddiary.domain.model.LogRating.AWFUL
import com.brarora.androidapp.fooddiary.domain.model.LogRating.BAD
import com.brarora.androidapp.fooddiary.domain.model.LogRating.GOOD
import com.brarora.androidapp.fooddiary.domain.model.LogRating.GREAT
import com.brarora.androidapp.fooddiary.domain.model.LogRating.NONE
import com.brarora.androidapp.fooddiary.domain.model.LogRating.OKAY
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.DIGESTION
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.ENERGY
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.MOOD
import org.junit.Assert.assertEquals
import org.junit.Test

class LogRatingTest {

    @Test
    fun ratingsMapRoundAndAverage() {
        // 0 and 6 are outside 1..5 and map to OKAY.
        assertEquals(listOf(AWFUL, BAD, OKAY, GOOD, GREAT, OKAY, OKAY), listOf(1, 2, 3, 4, 5, 0, 6).map { LogRating.from(it) })
        // 3.5 rounds up to GOOD, 2.49 rounds down to BAD, and NaN falls back to OKAY.
        assertEquals(listOf(GOOD, BAD, OKAY), listOf(LogRating.from(3.5f), LogRating.from(2.49), LogRating.from(Double.NaN)))
        // fromIntList averages, then rounds: [1, 2, 5] has mean 8/3, about 2.67, giving OKAY; [4,
        // 5] has mean 4.5, giving GREAT; an empty list gives OKAY.
        assertEquals(listOf(OKAY, OKAY, GREAT), listOf(LogRating.fromIntList(listOf(1, 2, 5)), LogRating.fromIntList(emptyList()), LogRating.fromIntList(listOf(4, 5))))
        // the list form leaves the hidden NONE out, the vararg form counts it as 0
        assertEquals(GREAT, LogRating.fromLogRatingList(listOf(GREAT, NONE)))
        assertEquals(OKAY, LogRating.fromLogRatingList(GREAT, NONE))
    }

    @Test
    fun wellbeingAveragesByMetricType() {
        // Averages per metric type across entries: MOOD from GOOD and GREAT (4 and 5, mean 4.5)
        // rounds to GREAT, and ENERGY appears once, so it stays AWFUL.
        val average = Wellbeing.fromAverage(listOf(
            Wellbeing(listOf(WellbeingMetric(MOOD, GOOD), WellbeingMetric(ENERGY, AWFUL))),
            Wellbeing(listOf(WellbeingMetric(MOOD, GREAT)))
        ))
        assertEquals(mapOf(MOOD.name to GREAT, ENERGY.name to AWFUL), average.metrics.associate { it.type.name to it.rating })

        val health = Health(utcCreationTime = 0, wellbeing = Wellbeing(listOf(WellbeingMetric(MOOD, GREAT), WellbeingMetric(ENERGY, BAD))), notes = "", symptoms = emptyList())
        // A metric absent from the entry reads as NONE.
        assertEquals(listOf(GREAT, BAD, NONE), listOf(health.logRatingFor(MOOD), health.logRatingFor(ENERGY), health.logRatingFor(DIGESTION)))
        // The median of the logged 5 and 2 is 3.5, which rounds to GOOD, as from(3.5f) does.
        assertEquals(GOOD, health.medianLogRating())
    }
}
