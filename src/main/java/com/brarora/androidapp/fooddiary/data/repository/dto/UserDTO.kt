/*
 * Holds a user's profile: uuid, display name, email, photo and thumbnail, plus the nullable flags
 * shadowBanned, topContributor and isAdmin. The explicit "isAdmin" key matters because Firebase
 * derives names from getters. Without it, Firebase would strip the is prefix from isAdmin() and
 * store the flag as "admin".
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class UserDTO(
    @get:PropertyName("uuid") @JsonProperty("uuid") val uuid: String?,
    @get:PropertyName("displayName") @JsonProperty("displayName") val displayName: String?,
    @get:PropertyName("email") @JsonProperty("email") val email: String?,
    @get:PropertyName("photo") @JsonProperty("photo") val photo: String?,
    @get:PropertyName("thumbnail") @JsonProperty("thumbnail") val thumbnail: String?,
    @get:PropertyName("shadowBanned") @JsonProperty("shadowBanned") val shadowBanned: Boolean?,
    @get:PropertyName("topContributor") @JsonProperty("topContributor") val topContributor: Boolean?,
    @get:PropertyName("isAdmin") @JsonProperty("isAdmin") val isAdmin: Boolean?
) : DTO
