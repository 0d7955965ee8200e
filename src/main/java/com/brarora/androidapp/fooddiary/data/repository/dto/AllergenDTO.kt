/*
 * Holds one stored allergen as a name plus an optional time, each under the same key for Firebase
 * and Jackson.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class AllergenDTO(
    @get:PropertyName("name") @JsonProperty("name") val name: String?,
    @get:PropertyName("time") @JsonProperty("time") val time: Long?
) : DTO {
    /**
     * Builds an allergen from a name alone and leaves time null.
     */
    constructor(name: String) : this(name, null)
}
