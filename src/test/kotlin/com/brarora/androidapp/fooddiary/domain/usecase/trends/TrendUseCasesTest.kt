package com.brarora.androidapp.fooddiary.domain.usecase.trends

import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.LogRating.AWFUL
import com.brarora.androidapp.fooddiary.domain.model.LogRating.BAD
import com.brarora.androidapp.fooddiary.domain.model.LogRating.GOOD
import com.brarora.androidapp.fooddiary.domain.model.LogRating.GREAT
import com.brarora.androidapp.fooddiary.domain.model.LogRating.OKAY
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.ENERGY
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.MOOD
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Test
import java.util.concurrent.TimeUnit

/** The trend use cases on hand-made logs (local times in June, away from clock changes); expected values worked out by hand. */
class TrendUseCasesTest {

    private val day0 = DateTime(2024, 6, 10, 12, 0)

    private fun at(day: Int, hour: Int = 12) = day0.plusDays(day).withHourOfDay(hour).millis

    private fun food(name: String, time: Long, vararg ingredients: String) = Food(
        name = name, utcCreationTime = time, notes = "", meal = Meal.LUNCH, imageUrl = null,
        ingredients = ingredients.map { Ingredient(it, time, emptyList()) }, allergens = emptyList()
    )

    private fun health(time: Long, mood: LogRating, energy: LogRating? = null, vararg symptoms: Symptom) = Health(
        utcCreationTime = time, notes = "", symptoms = symptoms.toList(),
        wellbeing = Wellbeing(listOfNotNull(WellbeingMetric(MOOD, mood), energy?.let { WellbeingMetric(ENERGY, it) }))
    )

    @Test
    fun trendComparesTheDaysAfterALogWithTheBaselineBeforeIt() {
        val milk = food("Milk", at(0))
        val healths = listOf(
            health(at(-1, 14), GOOD, OKAY), health(at(0, 8), GOOD, OKAY), // baseline: 24 h before to 2 h after
            health(at(0, 18), BAD, GOOD), health(at(1), BAD, GOOD), health(at(3), GOOD, GOOD), // days 0, 1, 3 of 4
            health(at(5), AWFUL, AWFUL) // after the timeframe
        )

        val trend = ComputeTrendUseCase()(milk, listOf(milk), emptyList(), healths, 4, TimeUnit.DAYS)

        // mood: baseline 4, days 2, 2, (22/7), 4, (32/7) by regression, weights 4..0, / 24 -> -55/84
        // energy: baseline 3, every day 4 -> (4+3+2+1) / 24; overall (rounded means): baseline 4, days 3, 3, (25/7), 4 -> -55/168
        assertEquals(setOf(MOOD, ENERGY), trend.differences.keys)
        assertEquals(-55f / 84, trend.differences.getValue(MOOD), 1e-4f)
        assertEquals(10f / 24, trend.differences.getValue(ENERGY), 1e-4f)
        assertEquals(-55f / 168, trend.overall, 1e-4f)

        // entries all on the day of the log give no line to fill the other days with: no difference
        val sameDay = ComputeTrendUseCase()(milk, listOf(milk), emptyList(), healths.subList(0, 3) + health(at(0, 20), BAD), 4, TimeUnit.DAYS)
        assertEquals(0f, sameDay.overall, 0f)
    }

    @Test
    fun symptomLikelihoodIsTheShareOfLoggedDaysBeforeItWithTheLog() {
        val logs = listOf(
            food("milk ", at(0)), food("Bread", at(1)), food("Milk", at(2, 9)), food("Apple", at(2, 18)),
            food("Milk", at(5)), food("Bread", at(-1))
        )
        // days before the symptom: 3 [milk], 2 [Bread], 1 [Milk], 0 [Apple]; after it and 4 days before are left out
        val likelihood = ComputeSymptomLikelihoodUseCase()(food("Milk", at(0)), Symptom("Cramp", BAD, at(3)), logs, 3, TimeUnit.DAYS)
        assertEquals(0.5f, likelihood, 1e-6f)
    }

    @Test
    fun symptomCountCountsDistinctSymptomsWithinAWeekAfterTheLog() {
        val foods = listOf(food("Latte", at(0), "Milk"), food("Toast", at(3), "Bread"))
        val healths = listOf(
            health(at(-1), OKAY, null, Symptom("Rash", BAD, at(-1))), // before the milk
            health(at(1), OKAY, null, Symptom("Bloating", BAD, at(1))),
            health(at(4), OKAY, null, Symptom("Headache", BAD, at(4))),
            health(at(5), OKAY, null, Symptom("headache ", OKAY, at(5))), // the same symptom again
            health(at(10), OKAY, null, Symptom("Cramp", BAD, at(10))) // only the toast is within 7 days
        )
        assertEquals(2, GetSymptomCountUseCase()(Ingredient("milk", at(0), emptyList()), foods, healths))
    }

    @Test
    fun logRatingsWeighHealthEntriesOfTheWeekAfterByDaysElapsed() {
        val logs = listOf(food("Apple ", at(0)), food("Bread", at(8, 13)))
        val healths = listOf(
            health(at(0, 10), AWFUL), // same day, before the apple
            health(at(0, 14), GOOD), // day 0: once
            health(at(2), BAD), // day 2: three times
            health(at(8), GREAT) // eight days after the apple, before the bread
        )
        // apple: (4 + 3 * 2) / 4; the bread has no entry after it
        assertEquals(mapOf("apple" to 2.5f), GetLogRatingsUseCase()(logs, healths))
    }
}
