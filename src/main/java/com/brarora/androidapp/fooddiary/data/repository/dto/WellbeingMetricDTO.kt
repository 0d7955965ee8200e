/*
 * Holds one wellbeing metric as a type string and an integer rating. Both are non-null, so each
 * must be supplied on construction.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class WellbeingMetricDTO(
    @get:PropertyName("type") @JsonProperty("type") val type: String,
    @get:PropertyName("rating") @JsonProperty("rating") val rating: Int
) : DTO
