/*
 * Maps hand-built stored DTOs to domain models with each mapper, then maps domain values back and
 * checks the stored fields. The stored inputs include legacy shapes: entries without times, a
 * numeric id in place of a uuid, unknown meal or metric names, rating lists, and plain symptom
 * names. Encoded markers such as <dot> and <slash> in names, tags and map keys are decoded on read
 * and encoded again on write. The template test first puts an entry in the global ImageUrlCache,
 * because the template mapper fills ingredient image URLs from that cache.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.cache.ImageUrlCache
import com.brarora.androidapp.fooddiary.data.repository.dto.AllergenDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.FoodDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.FoodNoteDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.FoodTemplateDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.HealthDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.IngredientDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.StoryDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.SymptomDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.UserDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.UserFoodNotesDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.WellbeingDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.WellbeingMetricDTO
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.androidapp.fooddiary.domain.model.UnpublishedStory
import com.brarora.androidapp.fooddiary.domain.model.User
import com.brarora.androidapp.fooddiary.domain.model.UserFoodNotes
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNoteType
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.model.food.NutriScore
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.DIGESTION
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.ENERGY
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.MOOD
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.OTHER
import org.junit.Assert.assertEquals
import org.junit.Test

/** The stored forms, both ways, one family a test; legacy records included. */
class DtoMappersTest {

    /**
     * Fixed epoch-millisecond time for every record; offsets such as t + 5 tell an entry's own
     * time apart from one it inherits.
     */
    private val t = 1_718_000_000_000L

    @Test
    fun foodMappers() {
        val mapper = FoodDTOMapper()
        // A legacy-shaped food: numeric id with no uuid, an unknown meal name, a dot stored as
        // <dot>, and ingredients and allergens both with and without their own times.
        val food = mapper.toDomain(FoodDTO(
            id = 42, uuid = null, name = "Mac <dot> cheese", notes = null, meal = "BRUNCH", creationTime = t,
            ingredients = listOf(IngredientDTO("Cheddar", listOf("Milk"), null), IngredientDTO("Pasta", null, t + 5)),
            allergens = listOf(AllergenDTO("Milk"), AllergenDTO("Gluten", t + 5)), photoPath = null, imageURL = null
        ))
        // legacy entries without a time take the food's; unknown meal -> BREAKFAST; no uuid -> the id
        assertEquals("42", food.uuid)
        // <dot> in the stored name decodes to a dot.
        assertEquals("Mac . cheese", food.name)
        assertEquals(Meal.BREAKFAST, food.meal)
        // Cheddar had no time, so it takes the food's t; Pasta keeps t + 5, and its null allergen
        // list becomes empty. Ingredient allergens are stored as bare names, and the resulting
        // domain allergen gets time 0.
        assertEquals(listOf(Ingredient("Cheddar", t, listOf(Allergen("Milk", 0))), Ingredient("Pasta", t + 5, emptyList())), food.ingredients)
        // Top-level allergens without a time take the food's t; those with a time keep it.
        assertEquals(listOf(Allergen("Milk", t), Allergen("Gluten", t + 5)), food.allergens)

        val dto = mapper.toDTO(food.copy(uuid = "f-1", meal = Meal.SNACKS))
        // On the way out, the dot is encoded again as <dot>.
        assertEquals("Mac <dot> cheese", dto.name)
        // The numeric id is derived from the uuid's String.hashCode widened to Long, not carried
        // over from the legacy 42.
        assertEquals("f-1".hashCode().toLong(), dto.id)
        assertEquals("SNACKS", dto.meal)
        // Ingredient allergens are written back as names only, and an empty list stays empty
        // rather than becoming null.
        assertEquals(listOf(listOf("Milk"), emptyList()), dto.ingredients!!.map { it.allergens })
        // Each top-level allergen's time is written out, including the t filled in on read.
        assertEquals(listOf(t, t + 5), dto.allergens!!.map { it.time })
    }

    @Test
    fun healthMappers() {
        val mapper = HealthDTOMapper()
        // legacy record: rating lists and plain symptom names beside the structured symptoms
        val legacy = mapper.toDomain(HealthDTO(
            id = 7, uuid = "h-1", mood = listOf(4, 5), energy = listOf(2), digestion = emptyList(), wellbeing = null, notes = null,
            creationTime = t, legacySymptoms = listOf("Headache", "Bloating"), symptoms = listOf(SymptomDTO("headache ", 1))
        ))
        // Legacy rating lists are combined per metric: mood [4, 5] gives GREAT, energy [2] gives
        // BAD and the empty digestion list gives OKAY, which matches LogRating.fromIntList in
        // LogRatingTest.
        assertEquals(mapOf(MOOD to LogRating.GREAT, ENERGY to LogRating.BAD, DIGESTION to LogRating.OKAY), legacy.wellbeing.metrics.associate { it.type to it.rating })
        // The structured "headache " (severity 1, AWFUL) stands in for the legacy "Headache", so
        // names are matched after trimming and ignoring case. The unmatched legacy "Bloating" gets
        // OKAY, and every symptom takes the record's time.
        assertEquals(setOf(Symptom("headache ", LogRating.AWFUL, t), Symptom("Bloating", LogRating.OKAY, t)), legacy.symptoms.toSet())

        // When a wellbeing DTO is present it is used, and the legacy mood list is ignored: MOOD
        // does not appear in the result.
        val current = mapper.toDomain(HealthDTO(
            id = 8, uuid = "h-2", mood = listOf(1), energy = null, digestion = null, notes = "ok", creationTime = t, legacySymptoms = null, symptoms = null,
            wellbeing = WellbeingDTO(listOf(WellbeingMetricDTO("ENERGY", 4), WellbeingMetricDTO("RETIRED_METRIC", 2)))
        ))
        // Ratings map through their numbers (4 is GOOD, 2 is BAD); an unrecognised metric name
        // falls back to OTHER instead of failing, and metric order is kept.
        assertEquals(listOf(WellbeingMetric(ENERGY, LogRating.GOOD), WellbeingMetric(OTHER, LogRating.BAD)), current.wellbeing.metrics)

        val dto = mapper.toDTO(Health("h-3", t, Wellbeing(listOf(WellbeingMetric(MOOD, LogRating.GOOD))), "", listOf(Symptom("Rash", LogRating.BAD, t))))
        // The legacy name list is still filled with the symptom names, alongside the structured
        // list.
        assertEquals(listOf("Rash"), dto.legacySymptoms)
        // BAD is stored as severity 2.
        assertEquals(listOf("Rash" to 2), dto.symptoms!!.map { it.name to it.severity })
        assertEquals(listOf("MOOD" to 4), dto.wellbeing!!.wellbeingMetricDTOs.map { it.type to it.rating })
        // Reading the written DTO back gives an equal Health, so the duplicated legacy names add
        // no extra symptoms.
        assertEquals(Health("h-3", t, Wellbeing(listOf(WellbeingMetric(MOOD, LogRating.GOOD))), "", listOf(Symptom("Rash", LogRating.BAD, t))), mapper.toDomain(dto))
    }

    @Test
    fun templateMappers() {
        // ImageUrlCache is global state, keyed by lower-case ingredient name; this entry is not
        // removed after the test.
        ImageUrlCache["oats"] = "https://example.org/oats.png"
        // The casts let null entries into the name lists, as stored data can contain.
        val food = FoodTemplateDTOMapper().toDomain(FoodTemplateDTO(
            "t-1", "Porridge", null, null, "B", listOf("Gluten", null) as List<String>, listOf("Oats", null, "Milk") as List<String>, null, listOf("hot<slash>cold")
        ))
        // The stored letter "B" maps to NutriScore.B.
        assertEquals(NutriScore.B, food.nutriScore)
        // Null allergen entries are dropped.
        assertEquals(listOf("Gluten"), food.allergens.map { it.name })
        // every ingredient carries the food's allergens; image URLs come from the cache by lower-case name
        assertEquals(
            listOf(IngredientTemplate("Oats", "https://example.org/oats.png", listOf(AllergenTemplate("Gluten"))), IngredientTemplate("Milk", "", listOf(AllergenTemplate("Gluten")))),
            food.ingredients)
        // <slash> in a stored tag decodes to a slash.
        assertEquals(listOf("hot/cold"), food.tags)

        val dto = FoodTemplateDTOMapper().toDTO(FoodTemplate("Porridge", "Brand", "img", NutriScore.C, listOf(AllergenTemplate("Gluten")), food.ingredients, listOf("hot")))
        // On the way out the score letter is lower-cased ("c"), allergens are written by name and
        // ingredients as bare names.
        assertEquals(listOf("c", "Gluten", "Oats,Milk"), listOf(dto.nutriScore, dto.allergens!!.joinToString(), dto.ingredients!!.joinToString(",")))

        // A null image URL comes back as an empty string after a round trip through the ingredient
        // mapper.
        val ingredient = IngredientTemplate("Rye", null, listOf(AllergenTemplate("Gluten")))
        assertEquals(IngredientTemplate("Rye", "", listOf(AllergenTemplate("Gluten"))), IngredientTemplateDTOMapper().toDomain(IngredientTemplateDTOMapper().toDTO(ingredient)))
    }

    @Test
    fun userAndStoryMappers() {
        // Null text fields become empty strings and null flags become false.
        val user = UserDTOMapper().toDomain(UserDTO("u-1", "Ada", null, null, null, null, true, null))
        assertEquals(User("u-1", "Ada", "", "", "", false, true, false), user)
        val dto = UserDTOMapper().toDTO(user.copy(isAdmin = true))
        // The empty email is written as the empty string, and the admin flag set on the domain
        // copy is written out.
        assertEquals(listOf("u-1", "Ada", "", true, true), listOf(dto.uuid, dto.displayName, dto.email, dto.topContributor, dto.isAdmin))

        // Tags are stored as one comma-separated string.
        val story = StoryDTOMapper().toDomain(StoryDTO("Bo", "bo.png", "# Hi", "img.png", true, "gut,sleep", "Title", "s-1", null, "p-1", true))
        // Fields are reordered between the DTO and the domain type, and "gut,sleep" splits into
        // two tags.
        assertEquals(PublishedStory("s-1", "Title", "# Hi", "Bo", "bo.png", "img.png", listOf("gut", "sleep"), false, true, "p-1"), story)
        // With the remaining fields null, the mapper returns the UnpublishedStory object rather
        // than a PublishedStory with blanks.
        assertEquals(UnpublishedStory, StoryDTOMapper().toDomain(StoryDTO("Bo", null, null, null, null, null, "Draft", "s-2", null, null, null)))
    }

    @Test
    fun foodNoteMappers() {
        val warning = FoodNote("Too salty", FoodNoteType.WARNING, t, "n-1")
        val regular = FoodNote("Good with dip", FoodNoteType.REGULAR, t + 1, "n-2")
        val mapper = UserFoodNotesDTOMapper()
        // Stored notes are keyed first by encoded food name, then by note uuid.
        val dto = UserFoodNotesDTO(mapOf("Crisps 1<dot>5" to mapOf(
            "n-1" to FoodNoteDTO("n-1", "Too salty", "WARNING", t),
            "n-2" to FoodNoteDTO("n-2", "Good with dip", null, t + 1)
        )))

        val notes = mapper.toDomain(dto)
        // The outer key is decoded (<dot> becomes a dot), and each inner map becomes a list in the
        // order shown.
        assertEquals(mapOf("Crisps 1.5" to listOf(warning, regular)), notes.notes)

        val back = mapper.toDTO(UserFoodNotes(notes.notes))
        // Keys are encoded again on the way out.
        assertEquals(setOf("Crisps 1<dot>5"), back.notes.keys)
        assertEquals(mapOf("n-1" to "Too salty", "n-2" to "Good with dip"), back.notes.getValue("Crisps 1<dot>5").mapValues { it.value.note })
        // Types are written by enum name, so the null type read as REGULAR is now stored
        // explicitly.
        assertEquals(listOf("WARNING", "REGULAR"), back.notes.getValue("Crisps 1<dot>5").values.map { it.type })
    }
}
