/*
 * Supplies the food-history screen with reactive streams: a deduplicated, ranked list of past
 * foods as templates, a way to log a new food built from one of those templates, and the user's
 * warning notes. Each method wraps its repository call in RxUtils.defaultSchedulers, so callers
 * only subscribe. The constructor defaults build both repositories from the current user's UUID,
 * and the `!!` makes construction throw if that UUID is null.
 */
package com.brarora.androidapp.fooddiary.presentation.foodhistory

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.cache.FoodHistoryCache
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodNotesRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodNotesRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.joda.time.DateTime

/** Takes care of logic as well as providing observables */
class FoodHistoryViewModel(
    userRepository: UserRepository = DefaultUserRepository(),
    private val userFoodRepo: UserFoodRepository =
        DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
    private val userFoodNotesRepo: UserFoodNotesRepository =
        DefaultUserFoodNotesRepository(
            userRepository.getCurrentUserUuid()!!
        ),
    private val analyticsManager: AnalyticsManager = AnalyticsManager.getDefault()
) :
    ViewModel() {

    /**
     * Sorting newest-first before deduplication means the most recent food for each normalised
     * name is the one kept. For example, two foods with equal normalisedName created at 9 and 5
     * leave only the one at 9. The templates are then re-sorted by their FoodHistoryCache value,
     * and a missing value counts as 0. sortedByDescending is stable, so templates with equal
     * values stay in newest-first order.
     */
    fun getHistoryFoods(): Single<List<FoodTemplate>> = RxUtils.defaultSchedulers(
        userFoodRepo.getAllOnce()
            .map { foods -> foods.sortedByDescending { it.utcCreationTime } }
            .map { foods ->
                val seenNames = HashSet<String>()
                // HashSet.add returns false for a name already present, so the filter drops every
                // later, older duplicate.
                foods.filter { food -> seenNames.add(food.normalisedName()) }
            }
            .map { it.map { it.toTemplate() } }
            .map {
                // Foods with the highest cached history value come first
                it.sortedByDescending { food -> FoodHistoryCache[food.normalisedName()] ?: 0L }
            }
    )

    /**
     * Ingredients and allergens are stamped with the same millis as the food itself. Notes start
     * empty. The analytics event fires only when the insert completes, not when it errors.
     */
    fun addFood(
        meal: Meal,
        time: DateTime,
        template: FoodTemplate
    ): Completable = RxUtils.defaultSchedulers(
        userFoodRepo.insert(
            Food(
                name = template.name,
                utcCreationTime = time.millis, notes = "",
                imageUrl = template.imageUrl,
                meal = meal,
                ingredients = template.ingredients.map { it.toIngredient(time.millis) },
                allergens = template.allergens.map { it.toAllergen(time.millis) })
        )
            .doOnComplete { analyticsManager.logFoodAdded() }
    )

    /**
     * Each emission from the repository is reduced to its notes map, keyed by String.
     */
    fun getWarningNotes(): Observable<Map<String, List<FoodNote>>> = RxUtils.defaultSchedulers(
        userFoodNotesRepo.get()
            .map { it.notes }
    )

}
