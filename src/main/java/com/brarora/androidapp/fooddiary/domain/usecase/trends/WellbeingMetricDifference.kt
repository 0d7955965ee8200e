/*
 * Holds per-metric wellbeing differences with an overall figure, and counts as empty only when
 * there are no per-metric entries and the overall figure is zero.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.trends

import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType

data class WellbeingMetricDifference(
    val differences: Map<WellbeingMetricType, Float>,
    val overall: Float
) {
    fun isEmpty() = differences.isEmpty() && overall == 0f
}
