/*
 * Counts, for each distinct symptom the user logged, how many distinct foods may be linked to it.
 * Each symptom keeps its latest occurrence. Every distinct food is scored against it with
 * ComputeSymptomLikelihoodUseCase over a seven-day window.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.symptom

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.trends.ComputeSymptomLikelihoodUseCase
import com.brarora.androidapp.fooddiary.util.RxUtils

import io.reactivex.Observable

import java.util.concurrent.TimeUnit

/**
 * The default repositories need a current user; the !! throws when there is none.
 */
class SymptomTrendsViewModel(
    userRepository: UserRepository = DefaultUserRepository(),
    private val foodRepository: UserFoodRepository =
        DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
    private val healthRepository: UserHealthRepository =
        DefaultUserHealthRepository(userRepository.getCurrentUserUuid()!!),
    private val computeSymptomLikelihoodUseCase: ComputeSymptomLikelihoodUseCase =
        ComputeSymptomLikelihoodUseCase()
) : ViewModel() {

    /**
     * One entry per symptom name, its latest occurrence, with the number of distinct foods logged
     * in the seven days up to it (the foods its details screen can show).
     */
    fun getSymptomsAndAssociatedFoodCounts(): Observable<Map<Symptom, Int>> {
        // combineLatest rebuilds the whole map whenever either repository emits. It emits nothing
        // until both have emitted at least once.
        val observable = Observable.combineLatest(
            foodRepository.getAll(),
            healthRepository.getAll()
        ) { foods, healths ->
            val distinctFoods = foods.distinctBy { it.normalisedName() }

            // Sorting newest first before distinctBy keeps each name's latest occurrence, since
            // distinctBy keeps the first item it meets. For example, "Headache" at time 5 and
            // "headache " at time 9 leave only the one at 9. distinctFoods only picks which foods
            // are counted. The full foods list is what the use case scores against, and a food
            // counts when its score is above zero.
            healths.flatMap { it.symptoms }
                .sortedByDescending { it.utcCreationTime }
                .distinctBy { it.normalisedName() }
                .associateWith { symptom ->
                    distinctFoods.count { food ->
                        computeSymptomLikelihoodUseCase(food, symptom, foods, 7L, TimeUnit.DAYS) > 0f
                    }
                }
        }

        // associateWith keeps insertion order, so iterating the map lists the most recent symptom
        // first.
        return RxUtils.defaultSchedulers(observable)
    }
}
