/*
 * Holds one ingredient of a food entry: its name, its allergen names as plain strings, and a
 * creation time stored under the key "time".
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class IngredientDTO(
    @get:PropertyName("name") @JsonProperty("name") val name: String?,
    @get:PropertyName("allergens") @JsonProperty("allergens") val allergens: List<String>?,
    @get:PropertyName("time") @JsonProperty("time") val creationTime: Long?
) : DTO
