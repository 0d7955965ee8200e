/*
 * Reads the user's foods, moods, food notes and published stories from repositories, and derives
 * the lists and flags a diary view needs from them. getLogs merges foods and moods into one log
 * stream, and callers pass those lists back to the helpers here to filter by day, split out foods,
 * moods or allergens, suggest foods and decide on the mood reminder.
 */
package com.brarora.androidapp.fooddiary.presentation.diary

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultStoryRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodNotesRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.repository.StoryRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodNotesRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.log.GetLogsForDayUseCase
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.mvpkit.core.domain.model.Log
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import org.joda.time.DateTime
import org.joda.time.Minutes

/**
 * The three user-scoped defaults read the current uuid with !!, so relying on them throws a
 * NullPointerException when userRepo has no current user.
 */
class DiaryViewModel(
        userRepo: UserRepository = DefaultUserRepository(),
        private val userFoodsRepo: UserFoodRepository = DefaultUserFoodRepository(userRepo.getCurrentUserUuid()!!),
        private val userMoodsRepo: UserHealthRepository = DefaultUserHealthRepository(userRepo.getCurrentUserUuid()!!),
        private val userFoodNotesRepo: UserFoodNotesRepository = DefaultUserFoodNotesRepository(userRepo.getCurrentUserUuid()!!),
        private val storyRepository: StoryRepository = DefaultStoryRepository(),
        private val getLogsForDayUseCase: GetLogsForDayUseCase = GetLogsForDayUseCase()
) : ViewModel() {

    companion object {
        private const val MOOD_REMINDER_TIME_MINUTES = 120
    }

    /**
     * Midnight of the day this ViewModel was created, never refreshed; only
     * shouldShowLogMoodReminder compares against it, while the other date checks use
     * TimeUtils.isToday.
     */
    private val today = DateTime().withTimeAtStartOfDay()

    fun deleteFood(uuid: String): Completable = RxUtils.defaultSchedulers(userFoodsRepo.delete(uuid))

    fun getLogsForDay(logs: List<Log>, dateTime: DateTime): List<Log> = getLogsForDayUseCase.invoke(logs, dateTime)

    fun getSuggestedFoods(foods: List<Food>): List<FoodTemplate> {
        // Example: apple×3, tea×2, bread×2, egg×1 yields templates for apple, tea and bread, with
        // the first food of each group; the sort is stable, so tied groups keep first-seen order.
        // Fewer distinct names yield fewer templates, and empty input yields an empty list.
        return foods
                .groupBy(Food::normalisedName)
                .values
                .sortedByDescending(List<*>::size)
                .take(3)
                .map { it.take(1) }
                .flatten()
                .map(Food::toTemplate)
    }

    fun getStories(): Single<List<PublishedStory>> = RxUtils.defaultSchedulers(storyRepository
            .getAllOnce()
            .map { it.filterIsInstance<PublishedStory>() })

    /**
     * combineLatest emits nothing until both foods and moods have emitted once, then re-emits on
     * each update from either, foods first; unlike getFoods and getMoods, the result goes through
     * RxUtils.defaultSchedulers.
     */
    fun getLogs(): Observable<List<Log>> = RxUtils.defaultSchedulers(
            Observable.combineLatest(getFoods(), getMoods(),
                    BiFunction<List<Food>, List<Health>, List<Log>> { foods, moods -> foods + moods }))

    fun getMoods(): Observable<List<Health>> = userMoodsRepo.getAll()

    fun getFoods(): Observable<List<Food>> = userFoodsRepo.getAll()

    fun extractFoods(logs: List<Log>) = logs.filterIsInstance<Food>()

    fun extractMoods(logs: List<Log>) = logs.filterIsInstance<Health>()

    /**
     * distinctBy keeps the first allergen met for each normalised name.
     */
    fun extractAllergens(logs: List<Log>) =
            extractFoods(logs).map { it.allergens }
            .flatten()
            .distinctBy(Allergen::normalisedName)

    // Shown when moods were logged today, but none within MOOD_REMINDER_TIME_MINUTES of now
    fun shouldShowLogMoodReminder(healths: List<Health>, selectedDate: DateTime) : Boolean {
        // Example at 15:00: today's moods at 9:00 and 12:30 are 360 and 150 minutes old, so the
        // reminder shows; one at 13:30 (90 minutes) hides it. The range is inclusive and runs both
        // ways, so exactly 120 minutes, or a mood up to 120 minutes after now, also hides it.
        val now = DateTime.now()
        val isToday = selectedDate.withTimeAtStartOfDay() == today

        return if (isToday) {
            val todaysHealths = healths.filter { today == it.creationDateTime().withTimeAtStartOfDay() }
            if (todaysHealths.isEmpty()) {
                return false
            }
            todaysHealths.forEach {
                val timeSince = Minutes.minutesBetween(it.creationDateTime(), now).minutes
                if (timeSince in (-MOOD_REMINDER_TIME_MINUTES..MOOD_REMINDER_TIME_MINUTES)) {
                    return false
                }
            }
            return true
        } else {
            false
        }
    }

    fun shouldShowStreak(dateTime: DateTime) = TimeUtils.isToday(dateTime)

    /**
     * The flag is true for any date other than today, the same rule getAddMoodOptions uses.
     */
    fun getAddFoodOptions(dateTime: DateTime) = AddFoodActivity.AddFoodOptions(!TimeUtils.isToday(dateTime))

    fun getAddMoodOptions(dateTime: DateTime) = AddHealthActivity.AddHealthOptions(!TimeUtils.isToday(dateTime))

    fun getFoodNotes(): Observable<Map<String, List<FoodNote>>> = RxUtils.defaultSchedulers(userFoodNotesRepo
            .get()
            .map { it.notes })
}
