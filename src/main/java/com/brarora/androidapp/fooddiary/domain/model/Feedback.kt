/*
 * A user's rating and written feedback with its timestamp, given a sortable date string built from
 * that millisecond time.
 */
package com.brarora.androidapp.fooddiary.domain.model

import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.mvpkit.core.domain.model.Item

import org.joda.time.DateTime

data class Feedback(
    val userData: UserData,
    val time: Long,
    val rating: LogRating,
    val feedback: String,
) : Item(TimeUtils.getSortableDateString(DateTime(time)))
