/*
 * Converts allergens between the stored DTO and the domain model, using defaults for missing
 * values.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.AllergenDTO
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.mvpkit.core.data.DTOMapper

class AllergenDTOMapper : DTOMapper<AllergenDTO, Allergen> {
    /**
     * A null name becomes empty and a null time becomes 0, which FoodDTOMapper later treats as
     * unset and replaces.
     */
    override fun toDomain(dto: AllergenDTO): Allergen =
        Allergen(
            name = dto.name ?: "",
            utcCreationTime = dto.time ?: 0
        )

    override fun toDTO(domain: Allergen): AllergenDTO =
        AllergenDTO(
            name = domain.name,
            time = domain.utcCreationTime
        )
}
