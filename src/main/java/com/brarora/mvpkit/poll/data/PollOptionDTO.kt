/*
 * Stored form of one poll option, with votes kept as a map keyed by user uuid. Its keys are shared
 * by Firebase and Jackson.
 */
package com.brarora.mvpkit.poll.data

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonProperty
import com.google.firebase.database.PropertyName

class PollOptionDTO(
    @get:PropertyName("uuid")
    @JsonProperty("uuid")
    val uuid: String?,
    @get:PropertyName("name")
    @JsonProperty("name")
    val name: String?,
    @get:PropertyName("votes")
    @JsonProperty("votes")
    val votes: Map<String, Boolean>?
) : DTO {
    /**
     * Builds a new option with an empty uuid and no votes.
     */
    constructor(name: String) : this("", name, null)
}
