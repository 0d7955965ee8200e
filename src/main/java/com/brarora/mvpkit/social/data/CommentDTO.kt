/*
 * Stored form of a comment for both Firebase Database and Jackson, with every field nullable and
 * each key named explicitly for both; CommentDTOMapper converts it to and from Comment.
 */
package com.brarora.mvpkit.social.data

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class CommentDTO(
    @get:PropertyName("uuid") @JsonProperty("uuid") val uuid: String?,
    @get:PropertyName("content") @JsonProperty("content") val content: String?,
    @get:PropertyName("authorUuid") @JsonProperty("authorUuid") val authorUuid: String?,
    @get:PropertyName("authorName") @JsonProperty("authorName") val authorName: String?,
    @get:PropertyName("authorImage") @JsonProperty("authorImage") val authorImage: String?,
    @get:PropertyName("utcCreationTime") @JsonProperty("utcCreationTime") val utcCreationTime: Long?
) : DTO
