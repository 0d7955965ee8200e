/*
 * Describes an ingredient template with uuid, name, image URL and allergen names. It uses
 * identical keys for Firebase and Jackson.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class IngredientTemplateDTO(
    @get:PropertyName("uuid") @JsonProperty("uuid") val uuid: String?,
    @get:PropertyName("name") @JsonProperty("name") val name: String?,
    @get:PropertyName("imageUrl") @JsonProperty("imageUrl") val imageUrl: String?,
    @get:PropertyName("allergens") @JsonProperty("allergens") val allergens: List<String>?
) : DTO {
    /**
     * Firebase uses this no-argument constructor, which sets all three strings to empty and the
     * allergen list to empty.
     */
    constructor() : this("", "", "", listOf())
}
