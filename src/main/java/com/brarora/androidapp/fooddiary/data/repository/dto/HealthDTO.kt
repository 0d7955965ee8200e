/*
 * Carries one health entry: mood, energy and digestion as integer lists, a nested WellbeingDTO,
 * notes, a creation time stored under "time", and symptoms. There are two symptom shapes. Plain
 * strings sit under the key "symptoms" in legacySymptoms, and SymptomDTO objects sit under
 * "symptomsV2" in symptoms. The Kotlin names therefore do not match the stored keys for either
 * field.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * Unknown JSON keys are ignored rather than causing an error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class HealthDTO(
    @get:PropertyName("id") @JsonProperty("id") val id: Long?,
    @get:PropertyName("uuid") @JsonProperty("uuid") val uuid: String?,
    @get:PropertyName("mood") @JsonProperty("mood") val mood: List<Int>?,
    @get:PropertyName("energy") @JsonProperty("energy") val energy: List<Int>?,
    @get:PropertyName("digestion") @JsonProperty("digestion") val digestion: List<Int>?,
    @get:PropertyName("wellbeing") @JsonProperty("wellbeing") val wellbeing: WellbeingDTO?,
    @get:PropertyName("notes") @JsonProperty("notes") val notes: String?,
    @get:PropertyName("time") @JsonProperty("time") val creationTime: Long?,
    @get:PropertyName("symptoms") @JsonProperty("symptoms") val legacySymptoms: List<String>?,
    @get:PropertyName("symptomsV2") @JsonProperty("symptomsV2") val symptoms: List<SymptomDTO>?
) : DTO {
    /**
     * Firebase uses this no-argument constructor. Wellbeing is the only field left null; the rest
     * start as zero, an empty string or an empty list.
     */
    constructor() : this(
        0L,
        "",
        listOf(),
        listOf(),
        listOf(),
        null,
        "",
        0L,
        listOf(),
        listOf()
    )
}
