package com.brarora.mvpkit.social.domain.model

import com.brarora.mvpkit.core.domain.model.Log
import com.brarora.mvpkit.core.util.tools.getKsuid
import com.brarora.mvpkit.core.util.tools.getUTCTime
import kotlinx.parcelize.Parcelize

/**
 * A comment by a user; authorUuid decides who may delete it.
 */
@Parcelize
data class Comment(
    val content: String,
    val authorUuid: String,
    val authorName: String,
    val authorImage: String = "",
    override val utcCreationTime: Long = getUTCTime(),
    override val uuid: String = getKsuid()
) : Log(utcCreationTime, uuid)
