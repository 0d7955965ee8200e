/*
 * Stored form of a poll with nullable fields, annotated so that Firebase and Jackson read and
 * write the same keys.
 */
package com.brarora.mvpkit.poll.data

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class PollDTO(
    @get:PropertyName("uuid")
    @JsonProperty("uuid")
    val uuid: String?,
    @get:PropertyName("name")
    @JsonProperty("name")
    val name: String?,
    @get:PropertyName("options")
    @JsonProperty("options")
    val options: List<PollOptionDTO>?
) : DTO {
    /**
     * Builds a new poll with an empty uuid and no options.
     */
    constructor(name: String) : this("", name, null)
}
