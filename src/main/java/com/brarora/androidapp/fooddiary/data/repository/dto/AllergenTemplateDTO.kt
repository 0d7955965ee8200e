/*
 * Holds an allergen template that carries only a name, stored under the key "name" for both
 * Firebase and Jackson.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class AllergenTemplateDTO(
    @get:PropertyName("name") @JsonProperty("name") val name: String?
) : DTO
