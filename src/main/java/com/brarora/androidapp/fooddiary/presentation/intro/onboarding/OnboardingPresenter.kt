/*
 * Drives the onboarding flow's logic. It stores completion in shared preferences, logs analytics,
 * and routes the view to main or login depending on whether a user is already logged in. It also
 * logs skip and abandon events. It offers guest access as an anonymous login followed by creating
 * a user for the ANONYMOUS platform. The activity reads wasOnboardingFinished to decide whether
 * leaving counts as abandonment.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.onboarding

import android.app.Activity
import android.content.Intent

import com.brarora.androidapp.fooddiary.data.repository.FirebaseAuthenticationRepository
import com.brarora.androidapp.fooddiary.domain.repository.AuthenticationRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.presentation.intro.login.Platform
import com.brarora.androidapp.fooddiary.util.extrasToMap
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager

import io.reactivex.Completable

import java.io.Serializable

class OnboardingPresenter(
    private val userRepository: UserRepository = UserRepository.getDefault(),
    private val authRepo : AuthenticationRepository = FirebaseAuthenticationRepository(),
    private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager(),
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default
) {

    interface View {
        fun navigateToMain(extras: Map<String, Serializable>)
        fun navigateToLogin(extras: Map<String, Serializable>)
    }

    /**
     * Becomes true only in finishOnboarding and is never reset by this class.
     */
    var wasOnboardingFinished = false
        private set

    fun finishOnboarding(view: OnboardingPresenter.View, intent: Intent) {
        // Set first so the flag is already true when navigation stops the activity.
        wasOnboardingFinished = true
        val extras = intent.extrasToMap()

        sharedPrefsManager.onboarding.setOnboardingFinished(true)
        analyticsManager.logEvent("onboardingCompleted")

        // Navigate to main if the user has already signed in
        if (userRepository.isUserLoggedIn())
            view.navigateToMain(extras)
        else
            view.navigateToLogin(extras)
    }

    fun logOnboardingSkipped() {
        analyticsManager.logEvent("onboardingSkipped")
    }

    fun logOnboardingAbandoned() {
        analyticsManager.logEvent("onboardingAbandoned")
    }

    fun authAsGuest(activity: Activity): Completable {
        return authRepo.anonymousLogin(activity).andThen(
            Completable.defer {
                authRepo.createUser(Platform.ANONYMOUS)
            }
        )
    }
}
