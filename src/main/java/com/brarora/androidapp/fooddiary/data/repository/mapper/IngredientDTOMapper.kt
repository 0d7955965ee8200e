/*
 * Converts ingredient records to Ingredient objects and back, defaulting a missing name to an
 * empty string and a missing creation time to 0.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.IngredientDTO
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.mvpkit.core.data.DTOMapper

internal class IngredientDTOMapper : DTOMapper<IngredientDTO, Ingredient> {

    /**
     * Allergens are stored as bare names, so each one takes the ingredient's creation time; toDTO
     * keeps only the names, so allergen times are not stored.
     */
    override fun toDomain(dto: IngredientDTO) =
        Ingredient(
            name = dto.name ?: "",
            utcCreationTime = dto.creationTime ?: 0,
            allergens = (dto.allergens ?: emptyList()).map { allergen ->
                Allergen(
                    name = allergen,
                    utcCreationTime = dto.creationTime ?: 0,
                )
            }
        )

    override fun toDTO(domain: Ingredient) =
        IngredientDTO(
            name = domain.name,
            allergens = domain.allergens.map { allergen -> allergen.name },
            creationTime = domain.utcCreationTime
        )
}
