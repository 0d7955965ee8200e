/*
 * Converts symptom template records to SymptomTemplate objects and back; only the name is carried,
 * and a missing name becomes an empty string.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.SymptomTemplateDTO
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.SymptomTemplate
import com.brarora.mvpkit.core.data.DTOMapper

internal class SymptomTemplateDTOMapper : DTOMapper<SymptomTemplateDTO, SymptomTemplate> {

    override fun toDomain(dto: SymptomTemplateDTO) =
        SymptomTemplate(
            name = dto.name ?: "",
        )

    override fun toDTO(domain: SymptomTemplate) =
        SymptomTemplateDTO(name = domain.name)
}
