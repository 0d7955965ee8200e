/*
 * Shows a five-page sliding tutorial across the full screen and hands the start button's tap to
 * OnboardingPresenter. The presenter marks onboarding as finished and calls back either
 * navigateToMain or navigateToLogin. A remote-config A/B test picks which of two layout sets the
 * pages use. A second test decides whether going to login opens LoginActivity or signs the user in
 * as a guest. onStop reads the presenter's wasOnboardingFinished flag, so it logs abandonment only
 * when the start button was never used.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.onboarding

import android.graphics.Color
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.cleveroad.slidingtutorial.Direction
import com.cleveroad.slidingtutorial.PageOptions
import com.cleveroad.slidingtutorial.TransformItem
import com.cleveroad.slidingtutorial.TutorialPageOptionsProvider
import com.cleveroad.slidingtutorial.TutorialSupportFragment
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.intro.IntroActivity
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.mvpkit.core.util.tools.debounce

import java.io.Serializable

class OnboardingActivity : IntroActivity(R.layout.activity_onboarding), OnboardingPresenter.View {

    private val analyticsManager = AnalyticsManager.default
    val presenter = OnboardingPresenter()

    override fun setup() {
        // make the activity on full screen
        with(window) {
            // Lets content draw behind the status bar, and the transparent colour below makes the
            // bar itself invisible over the pages.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarColor = Color.TRANSPARENT
        }

        addBounce(findViewById<TextView>(R.id.btStart))

        analyticsManager.logEvent("onboardingStarted")

        findViewById<TextView>(R.id.btStart).setOnClickListener {
            debounce {
                // finishOnboarding sets wasOnboardingFinished before it navigates, which is what
                // onStop later checks.
                presenter.finishOnboarding(this, intent)
            }
        }

        // Gives one colour per page, all the same, so the array length must stay equal to
        // setPagesCount(5).
        val colors = IntArray(5) {
            ContextCompat.getColor(this, R.color.secondaryText)
        }

        val fragment = TutorialSupportFragment.newInstance(
            TutorialSupportFragment.newTutorialOptionsBuilder(this)
                .setUseAutoRemoveTutorialFragment(true)
                .setUseInfiniteScroll(false)
                .setPagesColors(colors)
                .setPagesCount(5)
                .setOnSkipClickListener {
                    // Skipping only hides the tutorial host and never calls finishOnboarding, so
                    // wasOnboardingFinished stays false afterwards.
                    findViewById<FrameLayout>(R.id.host).visibility = View.GONE
                    presenter.logOnboardingSkipped()
                }
                .setTutorialPageProvider(object : TutorialPageOptionsProvider {
                    // These fields live on the provider object across provide calls, so a position
                    // outside 0..4 reuses the layout and items from the last in-range call.
                    var pageLayoutResId: Int = 0
                    var tutorialItems: Array<TransformItem>? = null

                    override fun provide(position: Int): PageOptions {

                        // The A/B test runs on every provide call, and its lambda's list is the
                        // result: the v2 layouts when enabled, the original five otherwise.
                        val onboardingPages = RemoteConfigManager.ABTest("useFeatureListOnboarding") { isEnabled ->
                            if (isEnabled)
                                listOf(
                                    R.layout.fragment_onboarding_v2_1,
                                    R.layout.fragment_onboarding_v2_2,
                                    R.layout.fragment_onboarding_v2_3,
                                    R.layout.fragment_onboarding_v2_4,
                                    R.layout.fragment_onboarding_v2_5
                                )
                            else
                                listOf(
                                    R.layout.fragment_onboarding_1,
                                    R.layout.fragment_onboarding_2,
                                    R.layout.fragment_onboarding_3,
                                    R.layout.fragment_onboarding_4,
                                    R.layout.fragment_onboarding_5
                                )
                        }

                        // The range matches the five layouts, so for example position 2 selects
                        // the third layout of the chosen set.
                        if (position in 0..4) {
                            pageLayoutResId = onboardingPages[position]
                            // The icon and content views each get a left-to-right transform, with
                            // factors 0.3 and 0.4 respectively.
                            tutorialItems = arrayOf(
                                TransformItem.create(
                                    R.id.icon,
                                    Direction.LEFT_TO_RIGHT,
                                    0.3f
                                ),
                                TransformItem.create(
                                    R.id.content,
                                    Direction.LEFT_TO_RIGHT,
                                    0.4f
                                )
                            )
                        }
                        // Spreads the transform array into the vararg of PageOptions.create.
                        return PageOptions.create(pageLayoutResId, position, *tutorialItems!!)
                    }
                })
                .build()
        )

        // The built tutorial fragment goes into the host container and is recorded on the back
        // stack.
        supportFragmentManager
            .beginTransaction()
            .add(R.id.host, fragment)
            .addToBackStack(null)
            .commit()
    }

    override fun onStop() {
        super.onStop()
        // onStop also runs after a normal finish and navigation, so the flag keeps those exits
        // from being logged as abandoned.
        if (presenter.wasOnboardingFinished.not())
            presenter.logOnboardingAbandoned()
    }

    override fun navigateToMain(extras: Map<String, Serializable>) {
        navigateTo(MainActivity::class.java, extras)
    }

    override fun navigateToLogin(extras: Map<String, Serializable>) {
        // With skipLogin on, a guest sign-in replaces the login screen: success opens main with
        // the same extras, and failure shows a banner and leaves the user here.
        RemoteConfigManager.ABTest("skipLogin") { skipLogin ->
            if (skipLogin) {
                presenter.authAsGuest(this)
                    .subscribe(
                        { navigateToMain(extras) },
                        {
                            Alerts.showErrorBanner(this, message = "Please make sure you're connected to the internet")
                        }
                    )
                    .disposeOnDestroy()
            } else {
                navigateTo(LoginActivity::class.java, extras)
            }
        }
    }
}
