/*
 * Represents one health log entry, holding a Wellbeing of rated metrics plus notes and symptoms.
 * It is parcelable for passing between Android components, and its rating lookups delegate to the
 * Wellbeing.
 */
package com.brarora.androidapp.fooddiary.domain.model.health

import android.os.Parcelable
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.mvpkit.core.domain.model.Log
import kotlinx.parcelize.Parcelize
import java.util.UUID

@Parcelize
data class Health(
    override val uuid: String = UUID.randomUUID().toString(),
    override val utcCreationTime: Long,
    val wellbeing: Wellbeing,
    val notes: String,
    val symptoms: List<Symptom>
) : Log(utcCreationTime, uuid), Parcelable {

    /**
     * Returns the rating of the first metric whose type matches, or LogRating.NONE when no metric
     * has that type.
     */
    fun logRatingFor(type: WellbeingMetricType) =
        wellbeing.metrics.find { it.type == type }?.rating ?: LogRating.NONE

    fun medianLogRating() = wellbeing.medianLogRating()
    fun medianRating() = wellbeing.medianRating()
}
