/*
 * Holds one story with its author name and image, content, image, title, tags, uuid and poll id,
 * plus the flags published, premium and highlighted. Tags is a single string here, not a list as
 * in FoodTemplateDTO. The property isPremium is stored under the key "premium". All flags are
 * nullable Booleans, so callers must decide how to treat null.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class StoryDTO(
    @get:PropertyName("author") @JsonProperty("author") val author: String?,
    @get:PropertyName("authorImage") @JsonProperty("authorImage") val authorImage: String?,
    @get:PropertyName("content") @JsonProperty("content") val content: String?,
    @get:PropertyName("image") @JsonProperty("image") val image: String?,
    @get:PropertyName("published") @JsonProperty("published") val published: Boolean?,
    @get:PropertyName("tags") @JsonProperty("tags") val tags: String?,
    @get:PropertyName("title") @JsonProperty("title") val title: String?,
    @get:PropertyName("uuid") @JsonProperty("uuid") val uuid: String?,
    @get:PropertyName("premium") @JsonProperty("premium") val isPremium: Boolean?,
    @get:PropertyName("pollId") @JsonProperty("pollId") val pollId: String?,
    @get:PropertyName("highlighted") @JsonProperty("highlighted") val highlighted: Boolean?
) : DTO
