/*
 * Converts health log records between storage and domain form, accepting both a current and an
 * older record layout. Reading fills missing fields with defaults, builds wellbeing from nested
 * metrics or else from the legacy mood, energy and digestion lists, and merges legacy symptom
 * names with full symptom records. Writing emits only nested wellbeing, with empty legacy rating
 * lists, but writes symptoms in both forms.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.HealthDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.SymptomDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.WellbeingDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.WellbeingMetricDTO
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.mvpkit.core.data.DTOMapper

internal class HealthDTOMapper(
    private val symptomMapper: DTOMapper<SymptomDTO, Symptom> = SymptomDTOMapper()
) : DTOMapper<HealthDTO, Health> {

    /**
     * Without a uuid the numeric id is used as text, so id 42 gives uuid "42"; a missing creation
     * time becomes 0.
     */
    override fun toDomain(dto: HealthDTO) =
        Health(
            uuid = dto.uuid ?: dto.id.toString(),
            utcCreationTime = dto.creationTime ?: 0,
            wellbeing = dto.extractWellbeing(),
            notes = dto.notes ?: "",
            symptoms = joinSymptoms(
                legacySymptoms = dto.legacySymptoms ?: emptyList(),
                symptoms = dto.symptoms ?: emptyList(),
                creationTime = dto.creationTime ?: 0
            )
        )

    /**
     * The id comes from the uuid's hashCode, so the same uuid always yields the same id.
     */
    override fun toDTO(domain: Health) =
        HealthDTO(
            id = domain.uuid.hashCode().toLong(),
            uuid = domain.uuid,
            creationTime = domain.utcCreationTime,
            mood = emptyList(),
            energy = emptyList(),
            digestion = emptyList(),
            wellbeing = domain.extractWellbeingDTO(),
            notes = domain.notes,
            legacySymptoms = domain.symptoms.map { symptom -> symptom.name },
            symptoms = domain.symptoms.map(symptomMapper::toDTO)
        )

    /**
     * Always yields three metrics, MOOD, ENERGY then DIGESTION, even for empty lists, with each
     * list reduced to one rating by LogRating.fromIntList.
     */
    private fun legacyRatingsToWellbeing(
        mood: List<Int>,
        energy: List<Int>,
        digestion: List<Int>
    ) = listOf(
        WellbeingMetricDTO(WellbeingMetricType.MOOD.name, LogRating.fromIntList(mood).rating),
        WellbeingMetricDTO(WellbeingMetricType.ENERGY.name, LogRating.fromIntList(energy).rating),
        WellbeingMetricDTO(WellbeingMetricType.DIGESTION.name, LogRating.fromIntList(digestion).rating),
    )

    private fun joinSymptoms(
        legacySymptoms: List<String>,
        symptoms: List<SymptomDTO>,
        creationTime: Long
    ): List<Symptom> {
        // Keyed by normalisedName(), so symptoms whose normalised names match collapse into one
        // entry; the returned list has no defined order.
        val uniqueSymptoms = HashMap<String, Symptom>()

        // Legacy entries carry only a name, so they get severity OKAY.
        legacySymptoms
            .map { Symptom(name = it, severity = LogRating.OKAY, utcCreationTime = creationTime) }
            .forEach { uniqueSymptoms[it.normalisedName()] = it }

        // Runs second so that a full record replaces a legacy entry with the same normalised name;
        // every symptom takes the health record's creation time.
        symptoms
            .map(symptomMapper::toDomain)
            .map { it.copy(utcCreationTime = creationTime) }
            .forEach { uniqueSymptoms[it.normalisedName()] = it }

        return uniqueSymptoms.values.toList()
    }

    private fun HealthDTO.extractWellbeing(): Wellbeing {
        // The legacy fallback runs when either wellbeing or its metric list is null.
        val wellbeingMetricDTOs = this.wellbeing?.wellbeingMetricDTOs
            ?: legacyRatingsToWellbeing(
                mood = this.mood ?: emptyList(),
                energy = this.energy ?: emptyList(),
                digestion = this.digestion ?: emptyList()
            )

        // A type string that names no WellbeingMetricType constant makes valueOf throw, and
        // runCatching maps it to OTHER rather than failing the whole record.
        return Wellbeing(
            metrics = wellbeingMetricDTOs.map { metricDTO ->
                WellbeingMetric(
                    type = runCatching { WellbeingMetricType.valueOf(metricDTO.type) }
                        .getOrNull() ?: WellbeingMetricType.OTHER,
                    rating = LogRating.from(metricDTO.rating)
                )
            }
        )
    }

    private fun Health.extractWellbeingDTO() = WellbeingDTO(
        wellbeingMetricDTOs = this.wellbeing.metrics.map { metric ->
            WellbeingMetricDTO(
                type = metric.type.name,
                rating = metric.rating.rating
            )
        }
    )
}
