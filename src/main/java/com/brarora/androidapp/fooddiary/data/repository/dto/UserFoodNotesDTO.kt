/*
 * Wraps a two-level map of FoodNoteDTO objects under the key "notes". As a data class, it gets
 * value-based equals, hashCode and copy.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

data class UserFoodNotesDTO(
    @get:PropertyName("notes") @JsonProperty("notes") val notes: Map<String, Map<String, FoodNoteDTO>>
) : DTO {
    /**
     * Firebase uses this no-argument constructor, which starts with an empty map.
     */
    constructor() : this(mapOf())
}
