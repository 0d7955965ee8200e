/*
 * Builds the data for the ingredient trends screen: a stream pairing every ingredient log from the
 * current user's foods with a rating map computed from those foods and the user's mood entries.
 * The public stream waits briefly, then merges two private streams and re-emits whenever either
 * source changes.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.ingredients

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.log.GetFoodAndIngredientsUseCase
import com.brarora.androidapp.fooddiary.domain.usecase.trends.GetLogRatingsUseCase
import com.brarora.androidapp.fooddiary.util.RxUtils.defaultSchedulers
import com.brarora.mvpkit.core.domain.model.NamedLog

import io.reactivex.Completable
import io.reactivex.Observable

import java.util.concurrent.TimeUnit

/**
 * The default repositories are built from the current user's id with !!, so constructing this view
 * model with its defaults throws if no user id is available.
 */
class IngredientTrendsViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val foodRepo: UserFoodRepository = DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
    private val moodRepo: UserHealthRepository = DefaultUserHealthRepository(userRepository.getCurrentUserUuid()!!),
    private val getLogRatingsUseCase: GetLogRatingsUseCase = GetLogRatingsUseCase(),
    private val getFoodAndIngredientsUseCase: GetFoodAndIngredientsUseCase = GetFoodAndIngredientsUseCase()
) : ViewModel() {

    /**
     * Nothing is subscribed until the 200 ms timer completes. After that, combineLatest emits only
     * once both streams have produced a value, and again on each later emission from either.
     */
    fun getCombinedData(): Observable<Pair<List<NamedLog>, Map<String, Float>>> =
        Completable
            .timer(200, TimeUnit.MILLISECONDS)
            .andThen(
                Observable
                    .combineLatest(
                        getLogs(),
                        getRatings(),
                        { logs, ratings -> Pair(logs, ratings) }
                    )
                    .defaultSchedulers()
            )

    /**
     * Flattens the ingredient lists of all foods into one list. For example, two foods with 3 and
     * 2 ingredients give 5 logs.
     */
    private fun getLogs(): Observable<List<NamedLog>> =
        foodRepo.getAll().map { it.flatMap(Food::ingredients) }

    /**
     * Subscribes to foodRepo.getAll() separately from getLogs, so the ratings are recomputed
     * whenever either foods or moods change.
     */
    private fun getRatings(): Observable<Map<String, Float>> =
        Observable.combineLatest(
            foodRepo.getAll(), moodRepo.getAll(),
            { foods, moods -> getLogRatingsUseCase(getFoodAndIngredientsUseCase(foods), moods) }
        )
}
