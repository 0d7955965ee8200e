/*
 * Records one named symptom with a severity rating; unless supplied, creation time defaults to the
 * wall-clock milliseconds at construction.
 */
package com.brarora.androidapp.fooddiary.domain.model.health.symptom

import android.os.Parcelable
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.mvpkit.core.domain.model.NamedLog
import kotlinx.parcelize.Parcelize

@Parcelize
data class Symptom(
    override val name: String,
    val severity: LogRating,
    override val utcCreationTime: Long = System.currentTimeMillis()
) : NamedLog(name, utcCreationTime), Parcelable
