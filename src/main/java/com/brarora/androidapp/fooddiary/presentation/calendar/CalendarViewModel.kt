/*
 * Supplies the calendar screen with its food and health-log streams, search suggestions drawn from
 * both, a query length check, the month window and first weekday, and an icon for each search
 * result type. The default food and health repositories are built for the current user's UUID,
 * asserted non-null, so default construction needs a current user. The food and health lists pass
 * through RxUtils.defaultSchedulers, while the suggestion stream combines the raw repository
 * streams directly.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.brarora.mvpkit.core.domain.model.Item
import com.brarora.mvpkit.core.domain.model.NamedLog
import io.reactivex.Observable
import org.threeten.bp.DayOfWeek
import org.threeten.bp.YearMonth

class CalendarViewModel(private val userRepository: UserRepository = DefaultUserRepository(),
                        private val foodRepository: UserFoodRepository = DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
                        private val moodRepository: UserHealthRepository = DefaultUserHealthRepository(userRepository.getCurrentUserUuid()!!),
                        private val userConfig: UserConfig = UserConfig()) : ViewModel() {

    fun getFoods(): Observable<List<Food>> {
        return RxUtils.defaultSchedulers(foodRepository.getAll())
    }

    fun getSearchSuggestions(): Observable<List<NamedLog>> {
        // combineLatest emits nothing until both the food and the health stream have emitted once,
        // then recomputes whenever either emits; food-side suggestions are the foods plus every
        // allergen and ingredient inside them, deduplicated by normalisedName keeping the first
        // occurrence, so a food wins over an ingredient of the same normalised name.
        return Observable.combineLatest(foodRepository.getAll().map { foods ->
            val allergens = foods.flatMap { it.allergens }
            val ingredients = foods.flatMap { it.ingredients }
            return@map (foods + allergens + ingredients).distinctBy { it.normalisedName() }
        }, moodRepository.getAll().map { moodLogs ->
            return@map moodLogs.flatMap { it.symptoms }
        }, { foodItems, moodItems ->
            return@combineLatest (foodItems + moodItems).distinctBy { it.normalisedName() }
        })
    }

    fun getMoods(): Observable<List<Health>> {
        return RxUtils.defaultSchedulers(moodRepository.getAll())
    }

    fun isQueryValid(query: String): Boolean {
        // Length is measured after trimming, so " ab " (2 characters) is rejected while " egg" (3)
        // passes.
        return query.isNotBlank() && query.trim().length >= 3
    }

    fun getCalendarViewInfo(): CalendarViewInfo {
        val currentMonth = YearMonth.now()
        // With a range of 36 months on each side, the window spans 73 months including the current
        // one.
        val firstMonth = YearMonth.now().minusMonths(getCalendarViewMonthRange())
        val lastMonth = YearMonth.now().plusMonths(getCalendarViewMonthRange())
        // Sunday is the fallback whenever the config does not ask for a Monday start.
        val firstDayOfWeek = if (userConfig.weekStartsOnMonday()) DayOfWeek.MONDAY else DayOfWeek.SUNDAY
        return CalendarViewInfo(currentMonth, firstMonth, lastMonth, firstDayOfWeek)
    }

    /**
     * Maps each searchable domain type to the drawable shown beside its suggestion.
     */
    fun getSearchIconFor(item: Item): Int {
        return when (item) {
            is Food -> R.drawable.ic_cutlery
            is Ingredient -> R.drawable.ic_ingredient
            is Allergen -> R.drawable.ic_wheat
            is Symptom -> R.drawable.ic_symtpom
            else -> TODO("Not Implemented")
        }
    }

    /*
     * Number of months the calendar shows before and after the current month
     */
    private fun getCalendarViewMonthRange(): Long {
        return 36L
    }

    data class CalendarViewInfo(val currentMonth: YearMonth, val firstMonth: YearMonth, val lastMonth: YearMonth, val firstDayOfWeek: DayOfWeek)
}
