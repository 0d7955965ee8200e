/*
 * Converts stored food entries to domain Food objects and back. Ingredients and allergens go
 * through their own mappers, and the name passes through a Firebase string encoder in both
 * directions. Reading fills every missing field with a default, then gives any child ingredient or
 * allergen whose creation time is 0 the food's own creation time. Writing derives the numeric id
 * from the UUID and stores the meal as its enum name.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.AllergenDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.FoodDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.IngredientDTO
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.util.validator.FirebaseEncoder
import com.brarora.androidapp.fooddiary.util.validator.FirebaseStringEncoder
import com.brarora.mvpkit.core.data.DTOMapper

class FoodDTOMapper(
    private val ingredientMapper: DTOMapper<IngredientDTO, Ingredient> = IngredientDTOMapper(),
    private val allergenMapper: DTOMapper<AllergenDTO, Allergen> = AllergenDTOMapper(),
    private val firebaseEncoder: FirebaseEncoder = FirebaseStringEncoder()
) : DTOMapper<FoodDTO, Food> {

    override fun toDomain(dto: FoodDTO): Food {
        val ingredients =
            dto.ingredients?.map { ingredientMapper.toDomain(it) } ?: emptyList()

        // For example, in a food created at 1000, an ingredient stored with time 0 comes back with
        // 1000, while one stored at 500 keeps 500. If the food itself has no time, both stay 0.
        val migratedIngredients = migrateLegacyIngredients(
            ingredients = ingredients,
            creationTime = dto.creationTime ?: 0L
        )

        val allergens =
            dto.allergens?.map { allergenMapper.toDomain(it) } ?: emptyList()

        val migratedAllergens = migrateLegacyAllergens(
            allergens = allergens,
            creationTime = dto.creationTime ?: 0L
        )

        // A missing uuid falls back to the numeric id rendered as text.
        return Food(
            uuid = dto.uuid ?: dto.id.toString(),
            name = firebaseEncoder.decodeString(dto.name ?: ""),
            notes = dto.notes ?: "",
            meal = try {
                // A null meal becomes an empty string, which valueOf rejects, so missing and
                // unknown meal names both end up as BREAKFAST.
                Meal.valueOf(dto.meal ?: "")
            } catch (e: IllegalArgumentException) {
                Meal.BREAKFAST // Default to BREAKFAST if invalid
            },
            utcCreationTime = dto.creationTime ?: 0L,
            ingredients = migratedIngredients,
            allergens = migratedAllergens,
            photoPath = dto.photoPath,
            imageUrl = dto.imageURL
        )
    }

    override fun toDTO(domain: Food): FoodDTO {
        return FoodDTO(
            id = domain.uuid.hashCode().toLong(), // Using hashCode of UUID as the Long id
            uuid = domain.uuid,
            name = firebaseEncoder.encodeString(domain.name),
            notes = domain.notes,
            meal = domain.meal.name,
            creationTime = domain.utcCreationTime,
            ingredients = domain.ingredients.map { ingredientMapper.toDTO(it) },
            allergens = domain.allergens.map { allergenMapper.toDTO(it) },
            photoPath = domain.photoPath,
            imageURL = domain.imageUrl
        )
    }

    /**
     * Map legacy allergens saved without a creation time: they get the given
     * creation time of the food.
     */
    private fun migrateLegacyAllergens(
        allergens: List<Allergen>,
        creationTime: Long
    ): List<Allergen> =
        allergens.map { allergen ->
            if (allergen.utcCreationTime == 0L) {
                // copy changes only the creation time, and allergens with a nonzero time are
                // returned unchanged.
                allergen.copy(utcCreationTime = creationTime)
            } else allergen
        }

    /**
     * Map legacy ingredients saved without a creation time: they get the given
     * creation time of the food.
     */
    private fun migrateLegacyIngredients(
        ingredients: List<Ingredient>,
        creationTime: Long
    ): List<Ingredient> =
        ingredients.map { ingredient ->
            if (ingredient.utcCreationTime == 0L) {
                ingredient.copy(utcCreationTime = creationTime)
            } else ingredient
        }
}
