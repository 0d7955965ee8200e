/*
 * Carries one food entry with every field nullable. Each key is set twice: once on the getter for
 * Firebase and once on the constructor parameter for Jackson, so both mappers use the same names.
 * The property creationTime is stored under the key "time". Ingredients and allergens nest
 * IngredientDTO and AllergenDTO lists.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

/**
 * Jackson skips JSON keys it does not know instead of failing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class FoodDTO(
    @get:PropertyName("id") @JsonProperty("id") val id: Long?,
    @get:PropertyName("uuid") @JsonProperty("uuid") val uuid: String?,
    @get:PropertyName("name") @JsonProperty("name") val name: String?,
    @get:PropertyName("notes") @JsonProperty("notes") val notes: String?,
    @get:PropertyName("meal") @JsonProperty("meal") val meal: String?,
    @get:PropertyName("time") @JsonProperty("time") val creationTime: Long?,
    @get:PropertyName("ingredients") @JsonProperty("ingredients") val ingredients: List<IngredientDTO>?,
    @get:PropertyName("allergens") @JsonProperty("allergens") val allergens: List<AllergenDTO>?,
    @get:PropertyName("photoPath") @JsonProperty("photoPath") val photoPath: String?,
    @get:PropertyName("imageURL") @JsonProperty("imageURL") val imageURL: String?
) : DTO {
    /**
     * Firebase's mapper needs this no-argument constructor to create the object. Its defaults are
     * zeros, empty strings and empty lists, not nulls.
     */
    constructor() : this(
        0L,
        "",
        "",
        "",
        "",
        0L,
        listOf(),
        listOf(),
        "",
        ""
    )
}
