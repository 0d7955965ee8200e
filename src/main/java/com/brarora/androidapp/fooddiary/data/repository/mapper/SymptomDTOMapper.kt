/*
 * Converts symptom records to Symptom objects and back; the record holds only a name and a
 * severity, so toDTO drops the creation time.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.SymptomDTO
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.mvpkit.core.data.DTOMapper

internal class SymptomDTOMapper : DTOMapper<SymptomDTO, Symptom> {

    /**
     * A missing severity is read as LogRating.from(0); HealthDTOMapper replaces the zero creation
     * time with its record's time.
     */
    override fun toDomain(dto: SymptomDTO) =
        Symptom(
            name = dto.name ?: "",
            severity = LogRating.from(dto.severity ?: 0),
            // SymptomDTO carries no creation time
            utcCreationTime = 0,
        )

    override fun toDTO(domain: Symptom) =
        SymptomDTO(
            name = domain.name,
            severity = domain.severity.rating
        )
}
