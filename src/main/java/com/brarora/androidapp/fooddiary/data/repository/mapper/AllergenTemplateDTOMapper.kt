/*
 * Converts allergen templates, which carry only a name, between DTO and domain form.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.AllergenTemplateDTO
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.mvpkit.core.data.DTOMapper

class AllergenTemplateDTOMapper : DTOMapper<AllergenTemplateDTO, AllergenTemplate> {
    /**
     * A missing name maps to an empty string instead of failing, so a template with an empty name
     * can reach the domain.
     */
    override fun toDomain(dto: AllergenTemplateDTO): AllergenTemplate =
        AllergenTemplate(
            name = dto.name ?: ""
        )

    override fun toDTO(domain: AllergenTemplate): AllergenTemplateDTO =
        AllergenTemplateDTO(
            name = domain.name
        )
}
