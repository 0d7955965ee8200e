/*
 * Applies safe-food changes to the user's repository and then mirrors them in SafeFoodCache. Each
 * returned Completable does nothing until subscribed, and the cache step runs only after the
 * repository call completes, so a failed write leaves the cache untouched.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.overview.markassafe

import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserSafeFoodRepository
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserSafeFoodRepository
import com.brarora.androidapp.fooddiary.domain.usecase.user.GetUserDataUseCase
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import io.reactivex.Completable

class FoodSafetyViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val safeFoodRepository: UserSafeFoodRepository = DefaultUserSafeFoodRepository(
        userRepository.getCurrentUserUuid()!!
    ),
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default,
    private val userDataUseCase: GetUserDataUseCase = GetUserDataUseCase()
) {
    fun insert(foodTemplate: FoodTemplate): Completable {
        return safeFoodRepository.insert(foodTemplate)
            .andThen(Completable.fromAction {
                analyticsManager.logEvent(
                    "foodMarkedSafe",
                    Pair("foodName", foodTemplate.normalisedName()),
                    Pair("userData", userDataUseCase().toString())
                )
                // loadLocal runs first so the edit lands on the stored entries before saveLocal
                // writes them back; entries are keyed by capitalizedName, and remove below uses
                // the same key.
                SafeFoodCache.run {
                    loadLocal()
                    set(foodTemplate.capitalizedName(), foodTemplate)
                    saveLocal()
                }
            })
    }

    /**
     * Unlike insert, this logs no analytics event.
     */
    fun remove(foodTemplate: FoodTemplate): Completable {
        return safeFoodRepository.delete(foodTemplate)
            .andThen(Completable.fromAction {
                SafeFoodCache.run {
                    loadLocal()
                    remove(foodTemplate.capitalizedName())
                    saveLocal()
                }
            })
    }
}
