/*
 * Turns the current user's food and mood records into one stream of allergen trends for the
 * allergen screen. Three derived streams (a flat allergen list, ratings keyed by allergen and
 * symptom counts keyed by normalised allergen name) are joined with combineLatest. The joined
 * stream emits a triple only once all three have emitted, and emits again whenever any of them
 * emits. The default repositories are bound to the current user's UUID at construction, and a null
 * UUID throws there.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.allergen

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.trends.GetLogRatingsUseCase
import com.brarora.androidapp.fooddiary.domain.usecase.trends.GetSymptomCountUseCase
import com.brarora.androidapp.fooddiary.util.RxUtils
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class AllergenTrendsViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val foodRepo: UserFoodRepository = DefaultUserFoodRepository(
        userRepository.getCurrentUserUuid()!!,
    ),
    private val moodRepo: UserHealthRepository = DefaultUserHealthRepository(
        userRepository.getCurrentUserUuid()!!,
    ),
    private val getLogRatingsUseCase: GetLogRatingsUseCase = GetLogRatingsUseCase(),
    private val getSymptomCountUseCase: GetSymptomCountUseCase = GetSymptomCountUseCase(),
) : ViewModel() {

    /**
     * Each read builds a new chain with fresh repository subscriptions, and nothing is subscribed
     * until the 200 ms timer completes.
     */
    val combinedData: Observable<Triple<List<Allergen>, Map<String, Float>, Map<String, Int>>>
        get() = Completable.timer(
            200,
            TimeUnit.MILLISECONDS,
        ).andThen(
            RxUtils.defaultSchedulers(
                Observable.combineLatest(
                    logs,
                    allergenRatings,
                    predictionCounts,
                ) { allergens, ratings, counts -> Triple(allergens, ratings, counts) },
            ),
        )

    /**
     * Flattening keeps duplicates: two foods that both contain the same allergen give two entries
     * in the list.
     */
    private val logs: Observable<List<Allergen>>
        get() = foodRepo.getAll().map { foods ->
            foods.map { it.allergens }.flatten()
        }

    /**
     * Rebuilds the allergen list from its own food subscription and recomputes the ratings
     * whenever either the food or the mood records emit.
     */
    private val allergenRatings: Observable<Map<String, Float>>
        get() = Observable
            .combineLatest(
                foodRepo.getAll().map { foods ->
                    foods.map { it.allergens }.flatten()
                },
                moodRepo.getAll(),
            ) { allergens, moods ->
                getLogRatingsUseCase(
                    allergens,
                    moods,
                )
            }

    private val predictionCounts: Observable<Map<String, Int>>
        get() = Observable.combineLatest(foodRepo.getAll(), moodRepo.getAll()) { foods, moods ->
            foods.map { it.allergens }
                .flatten()
                .associate {
                    // associate keeps the last value for a repeated key, so allergens [A, B, A]
                    // give a map with two keys but three use-case calls.
                    it.normalisedName() to getSymptomCountUseCase(
                        it,
                        foods,
                        moods,
                    )
                }
        }
}
