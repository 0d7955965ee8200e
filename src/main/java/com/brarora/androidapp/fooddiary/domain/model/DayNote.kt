package com.brarora.androidapp.fooddiary.domain.model

import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.mvpkit.core.domain.model.Log

import java.util.UUID

import kotlinx.parcelize.Parcelize

/**
 * Day Notes represent a single log for the day for general purposes
 */
@Parcelize
data class DayNote(
    val note: String,
    override val utcCreationTime: Long = TimeUtils.getUTCTime(),
    override val uuid: String = UUID.randomUUID().toString(),
) : Log(utcCreationTime, uuid)
