/*
 * Serves the calendar details screen: it loads the day's logs through the use case, splits the
 * mixed Log list by concrete type, and deletes foods through the user's food repository on the
 * default schedulers.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar.details

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.log.GetLogsForDayUseCase
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.mvpkit.core.domain.model.Log
import io.reactivex.Completable
import io.reactivex.Observable
import org.joda.time.DateTime

class CalendarDetailsViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val getLogsForDayUseCase: GetLogsForDayUseCase = GetLogsForDayUseCase(),
    private val userFoodRepository: UserFoodRepository = DefaultUserFoodRepository(
        currentUserUuid = userRepository.getCurrentUserUuid()!!
    )
) : ViewModel() {

    fun deleteFood(uuid: String): Completable {
        return RxUtils.defaultSchedulers(userFoodRepository.delete(uuid))
    }

    fun getLogsForDay(dateTime: DateTime): Observable<List<Log>> {
        return getLogsForDayUseCase(dateTime = dateTime)
    }

    fun extractFoods(logs: List<Log>): List<Food> {
        // Keeps only elements that are Food, subclasses included, in their original order.
        return logs.filterIsInstance<Food>()
    }

    fun extractMoods(logs: List<Log>): List<Health> {
        return logs.filterIsInstance<Health>()
    }

    fun extractAllergens(logs: List<Log>): List<Allergen> {
        // Flattens the allergens of all foods and keeps the first one for each normalisedName; if
        // allergens [Milk] and [milk, Egg] share a normalised name, the result is [Milk, Egg].
        return extractFoods(logs).map { food ->
            food.allergens
        }.flatten().distinctBy {
            it.normalisedName()
        }
    }
}
