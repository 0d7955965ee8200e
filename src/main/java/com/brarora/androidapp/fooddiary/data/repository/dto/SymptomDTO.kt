/*
 * Holds one symptom as a name and an integer severity; HealthDTO keeps a list of these under
 * "symptomsV2".
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class SymptomDTO(
    @get:PropertyName("name") @JsonProperty("name") val name: String?,
    @get:PropertyName("severity") @JsonProperty("severity") val severity: Int?
) : DTO {
    /**
     * Firebase uses this no-argument constructor, which sets an empty name and severity 0.
     */
    constructor() : this("", 0)
    /**
     * Builds a symptom from a name alone, with severity 0.
     */
    constructor(name: String) : this(name, 0)
}
