/*
 * Holds a symptom template whose only field is a name.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class SymptomTemplateDTO(
    @get:PropertyName("name") @JsonProperty("name") val name: String?
) : DTO {
    /**
     * Firebase uses this no-argument constructor, which starts with an empty name.
     */
    constructor() : this("")
}
