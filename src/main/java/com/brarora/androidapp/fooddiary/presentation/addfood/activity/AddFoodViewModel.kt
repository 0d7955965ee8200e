/*
 * Backs the screen that adds or edits a food entry. It merges built-in templates with the user's
 * logged foods into suggestions, exposes allergens and warning notes, and turns form input into
 * Food records that it saves, updates or deletes as Rx streams. Each food write waits out the
 * add-button delay before touching the repository and applies defaultSchedulers last. Creating a
 * food also records it in FoodHistoryCache and schedules a mood reminder. getWarningNotesFor
 * repoints the shared notes repository on every call, so its stream follows the food most recently
 * asked for.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.cache.FoodHistoryCache
import com.brarora.androidapp.fooddiary.data.repository.DefaultFoodTemplateRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserAllergenRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodNoteRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.OpenFoodFactsRepository
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNoteType
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.repository.FoodSearchRepository
import com.brarora.androidapp.fooddiary.domain.repository.FoodTemplateRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserAllergenRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodNoteRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.allergen.GetAllergensUseCase
import com.brarora.androidapp.fooddiary.util.getAddButtonDelay
import com.brarora.androidapp.fooddiary.util.RxUtils.defaultSchedulers
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.notifications.moodbites.MoodBitesReminderScheduler
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.fooddiary.util.validator.FirebaseStringEncoder
import com.brarora.mvpkit.core.data.FirebaseRepository
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

/**
 * Each default repository scoped to the user is built from getCurrentUserUuid()!!, so constructing
 * with defaults throws if no user uuid is available; the notes repository's real path is set per
 * food in getWarningNotesFor.
 */
class AddFoodViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val foodTemplateRepository: FoodTemplateRepository = DefaultFoodTemplateRepository(),
    private val getAllergensUseCase: GetAllergensUseCase = GetAllergensUseCase(),
    private val foodRepo: UserFoodRepository = DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
    private val userAllergenRepository: UserAllergenRepository = DefaultUserAllergenRepository(userRepository.getCurrentUserUuid()!!),
    private val foodNotesRepository: UserFoodNoteRepository = DefaultUserFoodNoteRepository(userRepository.getCurrentUserUuid()!!, ""),
    private val foodSearchRepository: FoodSearchRepository = OpenFoodFactsRepository(),
    private val reminderManager: MoodBitesReminderScheduler = MoodBitesReminderScheduler(),
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default,
    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.default,
) : ViewModel() {

    fun logCreateFoodStarted() {
        analyticsManager.logEvent("createFoodStarted")
    }

    fun logUpdateFoodStarted() {
        analyticsManager.logEvent("updateFoodStarted")
    }

    fun getSuggestedFoods(): Observable<List<FoodTemplate>> {
        // Logged foods come first in the concatenation, so when a logged food and a default
        // template share a normalised name, distinctBy keeps the logged one; e.g. logged [Apple]
        // plus default [apple, Bread] yields [logged Apple, Bread] if both apples normalise alike.
        // combineLatest emits only after both sources have emitted once, then on every change of
        // either.
        return Observable.combineLatest(
            foodTemplateRepository.getAll(),
            foodRepo.getAll().map { foods -> foods.distinctBy { it.normalisedName() }.map { it.toTemplate() } },
            { default, logged ->
                (logged + default).distinctBy { it.normalisedName() }
            }
        )
    }

    fun getAllergens(): Observable<List<AllergenTemplate>> = getAllergensUseCase.invoke()

    fun createFood(
        name: String,
        notes: String,
        meal: Meal,
        ingredients: List<IngredientTemplate>,
        allergens: List<AllergenTemplate>,
        imageUrl: String?,
        logDate: DateTime
    ): Completable {
        // The log time in millis is the food's creation time and is stamped on every ingredient
        // and allergen, so they share one timestamp.
        val createDate = logDate.millis
        val ingredientsFood = ingredients.map { it.toIngredient(createDate) }
        val allergensFood = allergens.map { it.toAllergen(createDate) }
        val food = Food(
            name = name, utcCreationTime = createDate, notes = notes, meal = meal,
            imageUrl = imageUrl, ingredients = ingredientsFood, allergens = allergensFood
        )
        // Steps chain in order, so the history cache and reminder are touched only after a
        // successful insert; an insert error skips them and the analytics events.
        return Completable.timer(getAddButtonDelay(), TimeUnit.MILLISECONDS)
            .andThen(foodRepo.insert(food))
            .andThen(Completable.fromAction {
                // The cache stores the current wall-clock time rather than logDate, so a
                // back-dated entry is still recorded at the moment it was saved.
                FoodHistoryCache.put(food.normalisedName(), DateTime.now().millis)
                FoodHistoryCache.saveLocal()
            })
            .andThen(Completable.fromAction { reminderManager.scheduleAddMoodReminder(food) })
            .doOnComplete {
                analyticsManager.logEvent("createFoodCompleted")
                analyticsManager.logFoodAdded()
            }
            .defaultSchedulers()
    }

    fun updateFood(
        uuid: String,
        name: String,
        notes: String,
        meal: Meal,
        ingredients: List<IngredientTemplate>,
        allergens: List<AllergenTemplate>,
        imageURL: String?,
        logDate: DateTime
    ): Completable {
        val createDate = logDate.millis
        val ingredientsFood = ingredients.map { it.toIngredient(createDate) }
        val allergensFood = allergens.map { it.toAllergen(createDate) }
        // Unlike createFood, this keeps the caller's uuid and passes null for the sixth
        // constructor argument; the history cache and mood reminder are not touched on update.
        val food = Food(
            uuid, name, logDate.millis, notes, meal, null,
            imageURL, ingredientsFood, allergensFood
        )
        return Completable.timer(getAddButtonDelay(), TimeUnit.MILLISECONDS)
            .andThen(foodRepo.insert(food))
            .doOnComplete {
                analyticsManager.logEvent("updateFoodCompleted")
            }
            .defaultSchedulers()
    }

    /**
     * Uses the same button delay; the analytics event fires only if the repository delete
     * completes.
     */
    fun deleteFood(uuid: String): Completable {
        return Completable.timer(getAddButtonDelay(), TimeUnit.MILLISECONDS)
            .andThen(foodRepo.delete(uuid))
            .doOnComplete {
                analyticsManager.logEvent("deleteFoodCompleted")
            }
            .defaultSchedulers()
    }

    /**
     * Not delayed, unlike the food writes.
     */
    fun saveAllergen(allergen: AllergenTemplate): Completable {
        return userAllergenRepository.insert(allergen)
            .defaultSchedulers()
    }

    /**
     * Requires foodNotesRepository to be a DefaultUserFoodNoteRepository, else the cast throws;
     * the encoded normalised name becomes the path segment.
     */
    fun getWarningNotesFor(foodTemplate: FoodTemplate): Observable<List<FoodNote>> {
        (foodNotesRepository as DefaultUserFoodNoteRepository).databaseRoot = FirebaseRepository.userData(
            userRepository.getCurrentUserUuid()!!, "foodData/notes/${FirebaseStringEncoder().encodeString(foodTemplate.normalisedName())}"
        )

        // Only WARNING notes pass, so the list can be empty.
        return foodNotesRepository.getAll()
            .map { notes -> notes.filter { it.type == FoodNoteType.WARNING } }
            .defaultSchedulers()
    }

    fun getFoodByQR(qrCode: String): Single<FoodTemplate> {
        return foodSearchRepository.getFood(qrCode)
            .flatMap { foodTemplate: FoodTemplate ->

                val completable = if (remoteConfigManager.getBoolean("saveQRScanFoods")) {
                    foodTemplateRepository.insertTemplate(foodTemplate)
                } else {
                    Completable.complete()
                }

                // The template is emitted only after the optional save completes; a save error
                // fails the whole Single.
                completable.andThen(Single.just(foodTemplate))

            }
            .defaultSchedulers()
    }

}
