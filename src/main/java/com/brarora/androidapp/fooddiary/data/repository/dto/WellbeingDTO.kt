/*
 * Holds the wellbeing part of a health entry as a non-null list of WellbeingMetricDTO stored under
 * the key "metrics".
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class WellbeingDTO(
    @get:PropertyName("metrics") @JsonProperty("metrics") val wellbeingMetricDTOs: List<WellbeingMetricDTO>
) : DTO
