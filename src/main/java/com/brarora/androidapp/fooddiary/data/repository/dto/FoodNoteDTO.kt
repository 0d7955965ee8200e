/*
 * Holds one food note with its uuid, text, type and creation time. The property utcCreationTime is
 * stored under the key "time". Unlike FoodDTO, it declares no no-argument constructor.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class FoodNoteDTO(
    @get:PropertyName("uuid") @JsonProperty("uuid") val uuid: String?,
    @get:PropertyName("note") @JsonProperty("note") val note: String?,
    @get:PropertyName("type") @JsonProperty("type") val type: String?,
    @get:PropertyName("time") @JsonProperty("time") val utcCreationTime: Long?
) : DTO
