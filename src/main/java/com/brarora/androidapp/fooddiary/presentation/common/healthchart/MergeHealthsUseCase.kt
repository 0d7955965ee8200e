/*
 * Merges a list of Health entries into one Health whose wellbeing is Wellbeing.fromAverage of all
 * their wellbeings, giving one rating per chart key.
 */
package com.brarora.androidapp.fooddiary.presentation.common.healthchart

import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing

object MergeHealthsUseCase {

    operator fun invoke(healths: List<Health>): Health = Health(
        "",
        0L,
        Wellbeing.fromAverage(healths.map { it.wellbeing }),
        "",
        emptyList<Symptom>(),
    )

}
