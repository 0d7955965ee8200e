/*
 * Pairs one wellbeing metric type with its rating; parcelable so it travels inside Wellbeing.
 */
package com.brarora.androidapp.fooddiary.domain.model.health.wellbeing

import android.os.Parcelable
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import kotlinx.parcelize.Parcelize

@Parcelize
data class WellbeingMetric(
    val type: WellbeingMetricType,
    val rating: LogRating
) : Parcelable
