package com.brarora.androidapp.fooddiary.domain.usecase.trends

import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.usecase.log.ExtractLogsForAnchorUseCase
import com.brarora.mvpkit.core.domain.model.NamedLog
import java.util.concurrent.TimeUnit

class GetSymptomCountUseCase(
    private val extractLogsForAnchorUseCase: ExtractLogsForAnchorUseCase = ExtractLogsForAnchorUseCase(),
    private val computeSymptomLikelihoodUseCase: ComputeSymptomLikelihoodUseCase = ComputeSymptomLikelihoodUseCase()
) {
    operator fun invoke(anchor: NamedLog, foods: List<Food>, health: List<Health>): Int {
        // get all logs for this anchor log
        val logsForAnchor = extractLogsForAnchorUseCase(anchor, foods)

        // get all symptoms that were recorded across the health entries
        val symptoms = health.map { it.symptoms }.flatten()

        // get all symptoms that have a meaningful correlation to an existing log
        // technically they all have a low chance of correlating to a log, it is just that we define any
        // likelihood that is not 0 to be meaningful (above a 0% chance)
        val meaningfulSymptoms = symptoms.filter {
            // A symptom counts only when its likelihood against the anchor's logs within a
            // seven-day window is above zero.
            computeSymptomLikelihoodUseCase(anchor, it, logsForAnchor, 7L, TimeUnit.DAYS) > 0f
        }
        // count unique symptoms
        val distinctSymptoms =
            meaningfulSymptoms.fold(
                Pair(
                    HashSet<String>(),
                    ArrayList<Symptom>()
                )
            ) { acc: Pair<HashSet<String>, ArrayList<Symptom>>, symptom: Symptom ->
                val hasInserted = acc.first.add(symptom.normalisedName())
                // Only the first symptom for each normalised name is kept, so repeats across
                // health entries count once; no symptoms gives 0.
                if (hasInserted)
                    acc.second.add(symptom)

                acc
            }
        return distinctSymptoms.second.size
    }
}
