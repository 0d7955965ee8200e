/*
 * Pairs note text with a FoodNoteType, defaulting to the current UTC time from TimeUtils and a
 * random uuid.
 */
package com.brarora.androidapp.fooddiary.domain.model.food

import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.mvpkit.core.domain.model.Item
import java.util.UUID

data class FoodNote(
        val note: String,
        val type: FoodNoteType,
        val utcCreationTime: Long = TimeUtils.getUTCTime(),
        override val uuid: String = UUID.randomUUID().toString()
) : Item(uuid)
