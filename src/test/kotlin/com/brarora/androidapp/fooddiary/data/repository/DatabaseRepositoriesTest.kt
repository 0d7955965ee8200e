/*
 * Writes the user's foods, health entries, safe foods and food notes through per-user
 * repositories, and poll votes through the shared poll repository, then reads each back. Each
 * write is a completable: the test calls settled() on it before assertComplete, so the read that
 * follows sees a finished write. Reads use the single-shot getAllOnce and getOnce and take the one
 * value they emit. The food-notes check is the exception: it subscribes to a stream with get() and
 * calls idle() before looking at the last emission.
 */
package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNoteType
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.model.food.NutriScore
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.value
import com.brarora.mvpkit.poll.data.DefaultPollRepository
import com.brarora.mvpkit.poll.domain.Poll
import com.brarora.mvpkit.poll.domain.PollOption
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The user's data nodes and the polls, written and read back through the app's repositories. */
@RunWith(RobolectricTestRunner::class)
class DatabaseRepositoriesTest {

    /**
     * Fixed user id passed to each user-scoped repository, so writes and reads in one test go
     * under the same user.
     */
    private val uid = "user-1"
    /**
     * Creation time in epoch milliseconds, built from a local Joda DateTime; the health entry
     * below is one hour (3_600_000 ms) later.
     */
    private val time = DateTime(2024, 6, 10, 12, 30).millis

    @Test
    fun foodsAndHealthEntriesAreStoredReadBackAndDeleted() {
        // Both repositories are scoped to the same uid, but the food round trip and the health
        // round trip are checked separately.
        val foods = DefaultUserFoodRepository(uid)
        val healths = DefaultUserHealthRepository(uid)
        // The name holds a dot, which the stored form encodes (see the <dot> case in the mapper
        // test). Nested ingredient allergens and an image URL are included, so the equality check
        // on read-back covers the whole structure.
        val food = Food(
            name = "Pasta. al pesto", utcCreationTime = time, notes = "dinner out", meal = Meal.DINNER,
            imageUrl = "https://example.org/pasta.png",
            ingredients = listOf(Ingredient("Basil pesto", time, listOf(Allergen("Tree nuts", time)))),
            allergens = listOf(Allergen("Gluten", time))
        )
        // One hour after the food, with two wellbeing metrics and one structured symptom; it is
        // read back below by its uuid.
        val health = Health(
            utcCreationTime = time + 3_600_000,
            wellbeing = Wellbeing(listOf(WellbeingMetric(WellbeingMetricType.MOOD, LogRating.GOOD), WellbeingMetric(WellbeingMetricType.DIGESTION, LogRating.BAD))),
            notes = "bloated",
            symptoms = listOf(Symptom("Bloating", LogRating.AWFUL, time + 3_600_000))
        )

        // settled() runs before assertComplete, so the completion check and the reads below work
        // on a finished insert.
        foods.insert(food).test().settled().assertComplete()
        healths.insert(health).test().settled().assertComplete()

        // A single element equal to the original shows that fields and the uuid assigned at
        // construction survive storage.
        assertEquals(listOf(food), foods.getAllOnce().test().value())
        assertEquals(health, healths.getOnce(health.uuid).test().value())

        // Deletion is by uuid, and the next read must emit an empty list rather than fail.
        foods.delete(food.uuid).test().settled().assertComplete()
        assertEquals(emptyList<Food>(), foods.getAllOnce().test().value())
    }

    @Test
    fun safeFoodsAreKeyedBySanitizedName() {
        // Safe foods are keyed by name, not by uuid: lookup and delete below both go by name.
        val safeFoods = DefaultUserSafeFoodRepository(uid)
        // Local helper that fixes every field except the name; NutriScore B lets the looked-up
        // record be checked by its score.
        fun template(name: String) = FoodTemplate(name, "", "", NutriScore.B, emptyList(), emptyList(), emptyList())

        // The dot, brackets and mixed case in this name reduce to the same key as the upper-case
        // name inserted next.
        safeFoods.insert(template("Mr. Bean's [Best] Soup")).test().settled().assertComplete()
        safeFoods.insert(template("MR BEAN'S BEST SOUP")).test().settled().assertComplete()

        // Only one record is left, and it carries the later name, so the second insert replaced
        // the first under the shared key.
        assertEquals(listOf("MR BEAN'S BEST SOUP"), safeFoods.getAllOnce().test().value().map { it.name })
        // Lookup by the all-lower-case form finds the record, so the key does not depend on case.
        assertEquals(NutriScore.B, safeFoods.getOnce("mr bean's best soup").test().value().nutriScore)

        // Delete takes a whole template rather than a key; its lower-case, dotted name still
        // reaches the same record.
        safeFoods.delete(template("mr. bean's best soup")).test().settled().assertComplete()
        assertEquals(emptyList<String>(), safeFoods.getAllOnce().test().value().map { it.name })
    }

    @Test
    fun foodNoteIsStoredUnderTheEncodedFoodName() {
        // The name holds a slash, spaces and a dot; the all-notes map must return it unchanged as
        // a key.
        val name = "Salt / Pepper Crisps 1.5"
        // This repository is scoped to one food name, while the all-notes repository below is
        // scoped only to the user.
        val notes = DefaultUserFoodNoteRepository(uid, name)
        val warning = FoodNote("Too salty", FoodNoteType.WARNING, time)
        // One millisecond after the warning, so the two notes differ in time as well as type.
        val regular = FoodNote("Good with dip", FoodNoteType.REGULAR, time + 1)

        notes.insert(warning).test().settled().assertComplete()
        notes.insert(regular).test().settled().assertComplete()

        // Compared as sets, so the check does not depend on the order in which notes come back.
        assertEquals(setOf(warning, regular), notes.getAllOnce().test().value().toSet())
        // get() is a stream, not a single read; idle() lets pending work run so that an emission
        // has arrived before the last one is checked.
        val allNotes = DefaultUserFoodNotesRepository(uid).get().test()
        idle()
        // The map key is the plain food name, so the encoding used in storage is undone on read.
        assertEquals(mapOf(name to setOf(warning, regular)), allNotes.values().last().notes.mapValues { it.value.toSet() })
    }

    @Test
    fun pollVotesAreCountedOncePerUser() {
        // The poll repository from mvpkit is not scoped to a user.
        val polls = DefaultPollRepository()
        // Saved through the mapper, the options are a list under indices, not under their uuids
        polls.insert(Poll("Best snack?", "poll-t", hashSetOf(PollOption("Fruit", "fruit", hashSetOf()), PollOption("Nuts", "nuts", hashSetOf()))))
            .test().settled()

        // ann votes for nuts twice. The percentages below count her once, giving nuts 2 of 3
        // voters and fruit 1 of 3.
        listOf("nuts" to "ann", "nuts" to "bob", "fruit" to "cid", "nuts" to "ann").forEach { (option, user) ->
            polls.voteOption("poll-t", option, user).test().settled().assertComplete()
        }

        val voted = polls.getOnce("poll-t").test().value()
        // getPercentageFor gives a fraction, not a percent: 2 of 3 voters is 2f / 3, checked to
        // within 1e-6.
        val percentages = voted.options.associate { it.name to voted.getPercentageFor(it) }
        assertEquals(2f / 3, percentages.getValue("Nuts"), 1e-6f)
        assertEquals(1f / 3, percentages.getValue("Fruit"), 1e-6f)
        // cid voted only for fruit; dan never voted.
        assertTrue(voted.hasUserVoted("cid"))
        assertFalse(voted.hasUserVoted("dan"))
    }
}
