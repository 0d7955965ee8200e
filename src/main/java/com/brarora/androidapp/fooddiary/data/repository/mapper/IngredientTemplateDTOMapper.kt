/*
 * Converts ingredient template records to IngredientTemplate objects and back, with allergens
 * stored as a list of names.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.IngredientTemplateDTO
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.mvpkit.core.data.DTOMapper

internal class IngredientTemplateDTOMapper : DTOMapper<IngredientTemplateDTO, IngredientTemplate> {

    /**
     * A null name or image URL becomes an empty string. Null entries in the allergen list are
     * dropped before each remaining name is wrapped in an AllergenTemplate, so [null, "milk"]
     * gives one template.
     */
    override fun toDomain(dto: IngredientTemplateDTO) =
        IngredientTemplate(
            name = dto.name ?: "",
            imageUrl = dto.imageUrl ?: "",
            allergens = (dto.allergens ?: emptyList()).filterNotNull().map(::AllergenTemplate)
        )

    override fun toDTO(domain: IngredientTemplate) =
        IngredientTemplateDTO(
            uuid = domain.uuid,
            name = domain.name,
            imageUrl = domain.imageUrl,
            allergens = domain.allergens.map { allergenTemplate -> allergenTemplate.name }
        )
}
