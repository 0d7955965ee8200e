/*
 * Supplies the food trends screen with one stream pairing food logs with a string-keyed map of
 * float ratings. Default repositories are built from the current user's UUID, and the !! throws
 * NullPointerException when that UUID is null. getCombinedData waits 200 ms, then merges the log
 * stream with a rating stream that is recomputed from food and health logs.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.food

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.log.GetFoodAndIngredientsUseCase
import com.brarora.androidapp.fooddiary.domain.usecase.trends.GetLogRatingsUseCase
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.mvpkit.core.domain.model.NamedLog
import io.reactivex.Completable
import io.reactivex.Observable
import java.util.concurrent.TimeUnit

class FoodTrendsViewModel(
    private val userRepository: UserRepository=DefaultUserRepository(),
    private val foodRepo: UserFoodRepository = DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
    private val moodRepo: UserHealthRepository = DefaultUserHealthRepository(userRepository.getCurrentUserUuid()!!),
    private val getLogRatingsUseCase: GetLogRatingsUseCase=GetLogRatingsUseCase(),
    private val getFoodAndIngredientsUseCase: GetFoodAndIngredientsUseCase=GetFoodAndIngredientsUseCase()
) : ViewModel() {

    /**
     * Inner streams are subscribed only after the 200 ms timer completes; combineLatest emits once
     * both have emitted, then again on each new value from either.
     */
    fun getCombinedData(): Observable<Pair<List<NamedLog>, Map<String, Float>>> {
        return RxUtils.defaultSchedulers(
            Completable.timer(200L, TimeUnit.MILLISECONDS)
                .andThen(
                    Observable.combineLatest(
                        getLogs(),
                        getFoodRatings(),
                        { logs, totalRatings -> logs to totalRatings }
                    )
                )
        )
    }

    /**
     * Unchecked cast of the repository list to List<NamedLog>; elements are not checked.
     */
    private fun getLogs(): Observable<List<NamedLog>> = foodRepo.getAll()
        .map { it as List<NamedLog> }

    /**
     * Subscribes to foodRepo.getAll separately from getLogs; each food or health change expands
     * food logs with getFoodAndIngredientsUseCase before rating them against health logs.
     */
    private fun getFoodRatings(): Observable<Map<String, Float>> {
        return Observable.combineLatest(
            foodRepo.getAll(),
            moodRepo.getAll()
        ) { foodLogs, moodLogs ->
            getLogRatingsUseCase(
                logs = getFoodAndIngredientsUseCase(foodLogs),
                health = moodLogs
            )
        }
    }
}
