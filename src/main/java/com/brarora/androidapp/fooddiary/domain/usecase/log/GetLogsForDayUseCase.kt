/*
 * Gathers the current user's food and health logs and keeps only those created on the same day as
 * a given date-time. The streaming invoke merges both repository streams, filters each merged list
 * by day, subscribes on the IO scheduler and delivers results on the Android main thread. The
 * plain invoke applies the same day filter to a list already in hand.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.log

import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.mvpkit.core.domain.model.Log

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.BiFunction
import io.reactivex.schedulers.Schedulers

import org.joda.time.DateTime

/**
 * Both default repositories take the current user's UUID, force-unwrapped, so the defaults need a
 * non-null current user UUID.
 */
class GetLogsForDayUseCase(userRepo: UserRepository = DefaultUserRepository(),
            private val userFoodsRepo: UserFoodRepository =
            DefaultUserFoodRepository(userRepo.getCurrentUserUuid()!!),
            private val userMoodsRepo: UserHealthRepository =
            DefaultUserHealthRepository(userRepo.getCurrentUserUuid()!!)) {

    operator fun invoke(dateTime: DateTime): Observable<List<Log>> {
        val dayBeginning = dateTime.withTimeAtStartOfDay()

        // Nothing is emitted until both foods and health entries have emitted at least once.
        return Observable.combineLatest(userFoodsRepo.getAll(), userMoodsRepo.getAll(),
                BiFunction { foods: List<Log>,
                             healths: List<Log> ->
                    val logs = arrayListOf<Log>()
                    logs.addAll(foods)
                    logs.addAll(healths)
                    logs.toList()
                })
                .map {
                    // Both sides are truncated to the start of their day before comparing, so a
                    // log at 23:59 matches a query at 00:01 on the same date.
                    it.filter { it.creationDateTime().withTimeAtStartOfDay() == dayBeginning }
                            .toList()
                }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
    }

    fun invoke(logs: List<Log>, dateTime: DateTime): List<Log> {
        val dayBeginning = dateTime.withTimeAtStartOfDay()
        return logs.filter { it.creationDateTime().withTimeAtStartOfDay() == dayBeginning }.toList()
    }
}
