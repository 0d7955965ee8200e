/*
 * Describes a reusable food template with uuid, name, brand, image URL and nutriScore, plus string
 * lists for allergens, ingredients, tips and tags. Each field uses the same key for Firebase and
 * Jackson, and all fields are nullable.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class FoodTemplateDTO(
    @get:PropertyName("uuid") @JsonProperty("uuid") val uuid: String?,
    @get:PropertyName("name") @JsonProperty("name") val name: String?,
    @get:PropertyName("brand") @JsonProperty("brand") val brand: String?,
    @get:PropertyName("imageUrl") @JsonProperty("imageUrl") val imageUrl: String?,
    @get:PropertyName("nutriScore") @JsonProperty("nutriScore") val nutriScore: String?,
    @get:PropertyName("allergens") @JsonProperty("allergens") val allergens: List<String>?,
    @get:PropertyName("ingredients") @JsonProperty("ingredients") val ingredients: List<String>?,
    @get:PropertyName("tips") @JsonProperty("tips") val tips: List<String>?,
    @get:PropertyName("tags") @JsonProperty("tags") val tags: List<String>?
) : DTO {
    /**
     * Firebase uses this no-argument constructor. Every string and list starts empty except
     * nutriScore, which starts as "unknown" rather than an empty string.
     */
    constructor() : this("", "", "", "", "unknown", listOf(), listOf(), listOf(), listOf())
}
