/*
 * Entry screen that logs the app open, hands the launch intent to the presenter and turns its
 * routing decision into navigation to onboarding, login or the main screen. Each route forwards
 * the extras the presenter built. The login route first reads a remote flag: when guests are
 * allowed it signs in anonymously and opens the main screen directly, otherwise it shows the login
 * screen.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.splashscreen

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.intro.IntroActivity
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginActivity
import com.brarora.androidapp.fooddiary.presentation.intro.onboarding.OnboardingActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.analytics.AppOpenAnalyticsManager
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import java.io.Serializable

class SplashScreenActivity : IntroActivity(R.layout.activity_splash_screen), SplashScreenPresenter.View {

    private lateinit var presenter: SplashScreenPresenter

    override fun setup() {
        // The presenter must exist before attach, because the login route later calls back into it
        // for guest sign-in.
        presenter = SplashScreenPresenter()

        AppOpenAnalyticsManager(AnalyticsManager.getDefault()).logAppOpen(intent)

        presenter.attach(this, intent)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the presenter's subscriptions, which cancels the startup timer if it has not
        // fired yet.
        presenter.detach()
    }

    override fun onNavigateToOnboarding(extras: Map<String, Serializable>) {
        navigateTo(OnboardingActivity::class.java, extras)
    }

    override fun onNavigateToLogin(extras: Map<String, Serializable>) {
        // The flag's result chooses between anonymous sign-in and the normal login screen. The
        // extras are passed along unchanged on both paths.
        RemoteConfigManager.ABTest("skipLogin") { isGuestAllowed ->
            if (isGuestAllowed) {
                // Navigation happens only after anonymous login and user creation both complete.
                presenter.authAsGuest(this)
                    .subscribe({ navigateTo(MainActivity::class.java, extras) }) {
                        // On any error the user stays on the splash screen with this banner, and
                        // there is no retry.
                        Alerts.showErrorBanner(this, message = "Please make sure you're connected to the internet")
                    }.disposeOnDestroy()

            } else {
                navigateTo(LoginActivity::class.java, extras)
            }
        }
    }

    override fun onNavigateToMain(extras: Map<String, Serializable>) {
        navigateTo(MainActivity::class.java, extras)
    }

}
