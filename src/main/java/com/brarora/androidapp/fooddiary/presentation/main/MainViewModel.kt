/*
 * Holds the main screen's start-up state and keeps several local caches in step with remote
 * repositories for as long as the view model lives. Construction starts four cache-maintaining
 * subscriptions in one CompositeDisposable, which onCleared clears. The screen calls performInit
 * to choose between force update, spotlight onboarding and the normal state. The choice is pushed
 * into a BehaviorSubject that getInitViewState exposes with Loading in front. The other methods
 * build options from the selected diary date, read the remote story count and log onboarding
 * analytics.
 */
package com.brarora.androidapp.fooddiary.presentation.main

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.cache.ImageUrlCache
import com.brarora.androidapp.fooddiary.cache.LoggedFoodCache
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.data.repository.DefaultFoodTemplateRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultIngredientTemplateRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserSafeFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.FoodTemplateRepository
import com.brarora.androidapp.fooddiary.domain.repository.IngredientTemplateRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserSafeFoodRepository
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.presentation.diary.SelectedDiaryDate
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.mvpkit.core.data.RawValueFirebaseRepository
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject

/**
 * The defaults allow a no-argument constructor. However, the two user-scoped repositories call
 * getCurrentUserUuid with !!, so default construction throws unless a current user uuid exists.
 */
class MainViewModel(
        private val userRepository: UserRepository = DefaultUserRepository(),
        private val foodTemplateRepository: FoodTemplateRepository = DefaultFoodTemplateRepository(),
        private val ingredientsTemplateRepository: IngredientTemplateRepository = DefaultIngredientTemplateRepository(),
        private val latestStoryCountRepo: RawValueFirebaseRepository<Long> = RawValueFirebaseRepository("stories/count"),
        private val userFoodRepository: UserFoodRepository = DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
        private val userSafeFoodRepository: UserSafeFoodRepository = DefaultUserSafeFoodRepository(userRepository.getCurrentUserUuid()!!),
        private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.getDefault(),
        private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager(),
        private val analyticsManager: AnalyticsManager = AnalyticsManager.getDefault()
) : ViewModel() {

    sealed interface InitState {
        object ForceUpdate : InitState
        object SpotlightOnboarding : InitState
        object Loading : InitState
        object Normal : InitState
    }

    /**
     * Owns every subscription started in init, so clearing it in onCleared stops all cache
     * updates.
     */
    private val disposable = CompositeDisposable()

    private val initSubject = BehaviorSubject.create<InitState>()
    /**
     * startWith makes every subscriber receive Loading first, then the subject replays its latest
     * state if performInit has already run. hide keeps callers from casting the stream back to a
     * subject and pushing states.
     */
    private val initViewState = RxUtils.defaultSchedulers(
            initSubject
                    .hide()
                    .startWith(InitState.Loading)
    )

    init {
        maintainAdminStatus()
        maintainImageCache()
        maintainLoggedFoodCache()
        maintainSafeFoodCache()
    }

    fun getInitViewState(): Observable<InitState> {
        return initViewState
    }

    override fun onCleared() {
        super.onCleared()
        disposable.clear()
    }

    fun performInit() {
        // The checks run in priority order: a remote forceUpdateVersion above 113 wins over
        // onboarding. For example, 114 shows the update screen even for users who never finished
        // spotlight onboarding.
        if (remoteConfigManager.forceUpdateVersion > 113) {
            initSubject.onNext(InitState.ForceUpdate)
        } else if (!sharedPrefsManager.onboarding.wasSpotlightOnboardingFinished() &&
                !RemoteConfigManager.ABTest("coreLoopSpotlightEnabled")
        ) {
            // Reached only when spotlight onboarding is not recorded as finished and the
            // coreLoopSpotlightEnabled check returns false.
            initSubject.onNext(InitState.SpotlightOnboarding)
        } else {
            initSubject.onNext(InitState.Normal)
        }

        // Runs after the state is emitted, whichever branch was taken.
        ImageUrlCache.loadLocal()
    }

    /**
     * The flag is true when the selected diary date is not today, for example when adding food
     * while viewing yesterday.
     */
    fun getAddFoodOptions() =
            AddFoodActivity.AddFoodOptions(
                    !TimeUtils.isToday(SelectedDiaryDate.selectedDate)
            )

    fun getAddMoodOptions() =
            AddHealthActivity.AddHealthOptions(
                    !TimeUtils.isToday(SelectedDiaryDate.selectedDate)
            )

    /**
     * Reads the Long stored at stories/count, converts it to Int and applies the project's default
     * schedulers.
     */
    fun getLatestStoryCount(): Observable<Int> {
        return RxUtils.defaultSchedulers(
                latestStoryCountRepo.get()
                        .map { it.toInt() }
        )
    }

    fun logSpotlightStarted() {
        analyticsManager.logEvent("spotlightStarted")
    }

    fun completeSpotlightOnboarding() {
        analyticsManager.logEvent("spotlightFinished")
        // Persisting this flag makes later performInit calls skip the SpotlightOnboarding branch.
        sharedPrefsManager.onboarding.setSpotlightOnboardingFinished(true)
    }

    private fun maintainAdminStatus() {
        // Writes the user's admin flag to shared preferences on every user emission, so the stored
        // value follows changes to the user.
        disposable.add(RxUtils.defaultSchedulers(userRepository.getCurrentUserObservable())
                .subscribe { user -> SharedPrefsManager.putBoolean("isAdmin", user.isAdmin) })
    }

    private fun maintainImageCache() {
        // Food and ingredient templates feed the same ImageUrlCache, keyed by normalised name,
        // through two independent subscriptions. Each fetches on io, writes on computation and
        // saves after merging a batch.
        disposable.add(foodTemplateRepository.getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe { foods ->
                    foods.forEach { ImageUrlCache[it.normalisedName()] = it.imageUrl }
                    ImageUrlCache.saveLocal()
                })

        disposable.add(ingredientsTemplateRepository.getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe { foods ->
                    foods.forEach {
                        // Ingredient image URLs are nullable; an ingredient without one leaves any
                        // existing entry for its name untouched.
                        if (it.imageUrl != null) {
                            ImageUrlCache[it.normalisedName()] = it.imageUrl!!
                        }
                    }
                    ImageUrlCache.saveLocal()
                })
    }

    private fun maintainLoggedFoodCache() {
        disposable.add(userFoodRepository.getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(
                        { foods ->
                            foods.forEach { LoggedFoodCache.put(it.capitalizedName(), it.utcCreationTime) }
                            // Saved once per emitted list rather than once per entry.
                            LoggedFoodCache.saveLocal()
                        },
                        {
                            // A stream error empties the logged-food cache instead of keeping
                            // entries from earlier emissions.
                            LoggedFoodCache.clear()
                        }
                ))
    }

    private fun maintainSafeFoodCache() {
        // Stores each whole safe-food object under its capitalised name, saves after every list,
        // and clears SafeFoodCache if the stream fails.
        disposable.add(userSafeFoodRepository.getAll()
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.computation())
                .subscribe(
                        { foods ->
                            foods.forEach { SafeFoodCache.put(it.capitalizedName(), it) }
                            SafeFoodCache.saveLocal()
                        },
                        {
                            SafeFoodCache.clear()
                        }
                ))
    }
}
