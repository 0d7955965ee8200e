/*
 * Decides where the app goes on launch. attach waits 100 ms and then, on the main thread,
 * configures Firebase Remote Config with no minimum fetch interval and the XML defaults. It then
 * fetches and activates. When that finishes, it may start Smartlook, merges the intent extras with
 * dynamic-link parameters, and routes: onboarding first (unless a flag skips it), then login, else
 * main. detach cancels the pending timer, and authAsGuest is a separate path the view calls for
 * anonymous sign-in.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.splashscreen

import android.app.Activity
import android.content.Intent
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.FirebaseAuthenticationRepository
import com.brarora.androidapp.fooddiary.domain.repository.AuthenticationRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.presentation.intro.login.Platform
import com.brarora.androidapp.fooddiary.util.DynamicLinkManager
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.extrasToMap
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.smartlook.android.core.api.Smartlook
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.Serializable
import java.util.concurrent.TimeUnit

/**
 * Every dependency has a default, so the presenter can be built with no arguments.
 */
class SplashScreenPresenter(
    val userRepository: UserRepository = UserRepository.getDefault(),
    private val authRepo: AuthenticationRepository = FirebaseAuthenticationRepository(),
    val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager(),
    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.getDefault()
) {

    /**
     * Holds the subscription from attach so that detach can cancel it.
     */
    private val disposable = CompositeDisposable()

    fun attach(view: View, intent: Intent): Disposable {
        // observeOn makes the body run on the main thread, so the view's navigation callbacks
        // start there.
        return Completable.timer(100, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                val remoteConfig = FirebaseRemoteConfig.getInstance()
                val configSettings = FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(0) // Fetch every time app is opened with no limit
                    .build()
                remoteConfig.setConfigSettingsAsync(configSettings)
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults)

                // Routing waits for fetch and activate to complete, so the A/B flags read below
                // use fetched values when available and the XML defaults otherwise.
                remoteConfig.fetchAndActivate().addOnCompleteListener {
                    // addOnCompleteListener fires on both success and failure of the fetch, so
                    // startup continues even when offline.
                    setupSmartLook()

                    extractExtras(intent) { dynamicLinkExtras ->
                        when {
                            // Examples: a fresh install with skipOnboarding false goes to
                            // onboarding. If the flag is true, or onboarding is finished, a
                            // logged-out user goes to login and a logged-in user goes to main.
                            !sharedPrefsManager.onboarding.wasOnboardingFinished()
                                    && !RemoteConfigManager.ABTest("skipOnboarding") -> {
                                view.onNavigateToOnboarding(dynamicLinkExtras)
                            }
                            !userRepository.isUserLoggedIn() -> view.onNavigateToLogin(dynamicLinkExtras)
                            else -> view.onNavigateToMain(dynamicLinkExtras)
                        }
                    }
                }
            }
            .also { disposable.add(it) }
    }

    fun detach() {
        // clear disposes the held subscriptions but leaves the container usable for another
        // attach.
        disposable.clear()
    }

    fun authAsGuest(activity: Activity): Completable {
        // defer builds the createUser call only after anonymous login completes. A login failure
        // skips user creation and errors the whole Completable.
        return authRepo.anonymousLogin(activity)
            .andThen(Completable.defer { authRepo.createUser(Platform.ANONYMOUS) })
    }

    private fun extractExtras(intent: Intent,
                              onExtrasExtracted: (HashMap<String, Serializable>) -> Unit) {
        // Intent extras form the base map. Dynamic-link query parameters added below overwrite any
        // keys that are the same.
        val map = intent.extrasToMap()

        DynamicLinkManager.parseLink(intent) { dynamicLink ->
            if (dynamicLink != null)
                map.putAll(DynamicLinkManager.extractQueryParameters(dynamicLink))

            // Both known types map to destination "stories". Any other type, or a missing key,
            // leaves the map as it is.
            when (map["type"]) {
                "shared_story" -> {
                    map["destination"] = "stories"
                }
                "new_story_notification" -> {
                    map["destination"] = "stories"
                }
            }

            onExtrasExtracted(map)
        }
    }

    private fun setupSmartLook() {
        RemoteConfigManager.ABTest("isSmartLookEnabled") { isSmartLookEnabled ->
            if (isSmartLookEnabled) {
                // The key is read only when the flag is on, and it is set before start.
                val apiKey = remoteConfigManager.getString("smartLookAPIKey")
                Smartlook.instance.run {
                    preferences.projectKey = apiKey
                    start()
                }
            }
        }
    }

    /**
     * Implemented by the screen. Each routing pass calls exactly one of these methods.
     */
    interface View {
        fun onNavigateToOnboarding(extras: Map<String, Serializable>)
        fun onNavigateToLogin(extras: Map<String, Serializable>)
        fun onNavigateToMain(extras: Map<String, Serializable>)
    }

}
