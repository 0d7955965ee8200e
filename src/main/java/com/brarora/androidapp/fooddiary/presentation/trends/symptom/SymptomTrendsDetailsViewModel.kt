/*
 * Builds, for one symptom, a map from each distinct log returned by GetFoodAndIngredientsUseCase
 * to a whole-number likelihood percentage. Food logs arrive from the food repository as an
 * observable. They are expanded, limited to a window before the symptom, grouped by day offset,
 * de-duplicated by normalised name and scored by ComputeSymptomLikelihoodUseCase.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.symptom

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.log.GetFoodAndIngredientsUseCase
import com.brarora.androidapp.fooddiary.domain.usecase.trends.ComputeSymptomLikelihoodUseCase
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.mvpkit.core.domain.model.NamedLog

import io.reactivex.Observable

import org.joda.time.Days

import kotlin.math.roundToInt

/**
 * Building with the default food repository needs a current user id, because a null id throws
 * while the view model is being constructed.
 */
class SymptomTrendsDetailsViewModel(
    userRepository: UserRepository = DefaultUserRepository(),
    private val foodRepository: UserFoodRepository =
        DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
    private val getFoodAndIngredientsUseCase: GetFoodAndIngredientsUseCase =
        GetFoodAndIngredientsUseCase(),
    private val computeSymptomLikelihoodUseCase: ComputeSymptomLikelihoodUseCase =
        ComputeSymptomLikelihoodUseCase()
) : ViewModel() {

    fun getLogsAndAssociatedLikelihoods(anchor: Symptom): Observable<Map<NamedLog, Int>> {
        val observable = foodRepository.getAll()
            .map { foods ->
                val logsByLikelihoods = HashMap<NamedLog, Int>()

                val foodAndIngredients =
                    getFoodAndIngredientsUseCase(foods)

                // Only logs from the week up to the symptom are considered
                val relevantLogs = foodAndIngredients.filter {
                    // Joda counts whole days and truncates. A log 7 days 20 hours before the
                    // symptom gives 7 and still passes. A log 3 hours after it gives 0, so the
                    // isAfter check below is what drops it.
                    val days = Days.daysBetween(it.creationDateTime(), anchor.creationDateTime()).days

                    days >= 0 && days <= 7 &&
                        !it.creationDateTime().isAfter(anchor.creationDateTime())
                }

                // The keys are day offsets from 0 to 7, and every relevant occurrence is kept
                // under its day for the likelihood use case.
                val logsByDays = relevantLogs.groupBy {
                    Days.daysBetween(it.creationDateTime(), anchor.creationDateTime()).days
                }

                val namedLogs = mutableListOf<NamedLog>()
                val seenNames = mutableSetOf<String>()

                // Keeps only the first log seen for each normalised name, so a repeatedly eaten
                // item is scored once while logsByDays still holds all its occurrences.
                for (log in relevantLogs) {
                    if (seenNames.add(log.normalisedName())) {
                        namedLogs.add(log)
                    }
                }

                namedLogs.forEach {
                    val likelihood = computeSymptomLikelihoodUseCase(it, logsByDays)

                    if (likelihood > 0) {
                        // The score is scaled to a percentage and rounded, so 0.456 becomes 46.
                        // Logs scoring zero or less are left out of the map.
                        logsByLikelihoods[it] = (likelihood * 100).roundToInt()
                    }
                }

                logsByLikelihoods.toMap()
            }

        return RxUtils.defaultSchedulers(observable)
    }
}
