/*
 * ViewModel for the add-food dialog. It builds suggestion lists from the user's logged foods and
 * saved templates, and looks foods up by scanned code or by text query through the search
 * repository. Scanned results are saved as templates only when a remote-config flag allows it, and
 * a chosen template is inserted as a logged food. Most public streams pass through
 * RxUtils.defaultSchedulers.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.dialog

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.cache.FoodHistoryCache
import com.brarora.androidapp.fooddiary.data.repository.DefaultFoodTemplateRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.OpenFoodFactsRepository
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.repository.FoodSearchRepository
import com.brarora.androidapp.fooddiary.domain.repository.FoodTemplateRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import org.joda.time.DateTime

/**
 * With the defaults, both user food repositories are built from the current user uuid with !!, so
 * construction throws when there is no current user.
 */
class AddFoodDialogViewModel(
    userRepository: UserRepository = DefaultUserRepository(),
    private val userFoodRepo: UserFoodRepository = DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
    private val foodRepo: UserFoodRepository = DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
    private val foodTemplateRepository: FoodTemplateRepository = DefaultFoodTemplateRepository(),
    private val foodSearchRepository: FoodSearchRepository = OpenFoodFactsRepository(),
    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.default
) : ViewModel() {

    /**
     * combineLatest emits only once both sources have emitted, and firstOrError keeps just that
     * first pair. Later changes in the suggestion stream are ignored, and the Single errors if the
     * combination completes without emitting.
     */
    fun getSuggestions(): Single<Pair<List<FoodTemplate>, List<FoodTemplate>>> =
        Observable
            .combineLatest(
                getHistoryFoods().toObservable(),
                getSuggestedFoods(),
                BiFunction { historyFoods: List<FoodTemplate>, suggestedFoods: List<FoodTemplate> -> historyFoods to suggestedFoods }
            )
            .firstOrError()
            .flatMap { (historyFoods, suggestedFoods) ->
                Single.just(historyFoods to suggestedFoods)
            }

    fun getFoodByQR(qrCode: String): Single<FoodTemplate> {
        val foodFromQrCodeObservable = foodSearchRepository.getFood(qrCode)
            .flatMap { foodTemplate ->
                val saveIfAllowed = if (remoteConfigManager.getBoolean("saveQRScanFoods")) {
                    foodTemplateRepository.insertTemplate(foodTemplate)
                } else {
                    Completable.complete()
                }

                // andThen emits the template only after the insert completes, so a failed insert
                // fails the whole lookup.
                saveIfAllowed.andThen(Single.just(foodTemplate))
            }

        return RxUtils.defaultSchedulers(foodFromQrCodeObservable)
    }

    /**
     * Results are ordered by where the query first appears in the name, ignoring case, and names
     * without it go last. For query "egg": "Egg roll" (0), "Scrambled egg" (10), "Toast" (none).
     * The sort is stable, so ties keep the repository's order.
     */
    fun searchFoods(query: String): Single<List<FoodTemplate>> =
        RxUtils.defaultSchedulers(
            foodSearchRepository.searchFood(query)
                .map { results ->
                    results.sortedBy { it.name.indexOf(query, ignoreCase = true).takeUnless { index -> index == -1 } ?: Integer.MAX_VALUE }
                }
        )

    /**
     * The template becomes a food stamped with the chosen time and meal.
     */
    fun addFood(template: FoodTemplate, selectedTime: DateTime, selectedMeal: Meal): Completable =
        RxUtils.defaultSchedulers(userFoodRepo.insert(template.toFood(selectedTime, selectedMeal)))

    /**
     * Negating utcCreationTime sorts newest first, so distinctBy keeps the latest entry per
     * normalised name. The final descending sort uses the FoodHistoryCache value (0 when absent),
     * and its stability keeps recency order among equal values.
     */
    private fun getHistoryFoods(): Single<List<FoodTemplate>> =
        RxUtils.defaultSchedulers(
            userFoodRepo.getAllOnce()
                .map { it.sortedBy { food -> -food.utcCreationTime }.distinctBy { food -> food.normalisedName() } }
                .map { it.map { food -> food.toTemplate() } }
                .map { it.sortedByDescending { foodTemplate -> FoodHistoryCache.get(foodTemplate.normalisedName()) ?: 0L } }
        )

    /**
     * Logged foods come first, so distinctBy prefers them over templates with the same normalised
     * name. The list re-emits whenever either source emits.
     */
    private fun getSuggestedFoods(): Observable<List<FoodTemplate>> =
        Observable.combineLatest(
            foodTemplateRepository.getAll(),
            foodRepo.getAll().map { it.distinctBy { food -> food.normalisedName() } }.map { it.map { food -> food.toTemplate() } },
            BiFunction { foodTemplates: List<FoodTemplate>, loggedFoods: List<FoodTemplate> ->
                (loggedFoods + foodTemplates).distinctBy { it.normalisedName() }
            }
        )
}
