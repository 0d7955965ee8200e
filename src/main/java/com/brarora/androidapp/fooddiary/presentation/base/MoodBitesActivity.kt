/*
 * Base activity for the app's screens: it draws content behind a transparent status bar and
 * decides when to ask for a rating or show the trial paywall. A rating request starts when a
 * returned activity result carries one of three result codes and the spotlight flow is complete. A
 * remote A/B flag then picks either the Play in-app review or the app's own dialog, and a failed
 * in-app request falls back to the own dialog. The own dialog and the aggressive paywall are each
 * throttled by a tick counter kept in shared preferences and compared against a limit from remote
 * config.
 */
package com.brarora.androidapp.fooddiary.presentation.base

import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.brarora.androidapp.fooddiary.presentation.onboarding.CoreLoopSpotlightController
import com.brarora.androidapp.fooddiary.presentation.paywall.TrialPayWallActivity
import com.brarora.androidapp.fooddiary.presentation.rating.RatingDialogFragment
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.mvpkit.core.presentation.base.BaseActivity
import com.google.android.play.core.review.ReviewManagerFactory
import io.reactivex.Completable
import java.util.concurrent.TimeUnit

open class MoodBitesActivity constructor(
    @LayoutRes layoutRes: Int,
) : BaseActivity(layoutRes) {
    /**
     * One dialog instance is created per activity and reused each time the own rating dialog is
     * shown.
     */
    private val ratingDialogFragment = RatingDialogFragment()
    private val sharedPrefsManager: SharedPrefsManager by lazy { SharedPrefsManager() }
    private val remoteConfigManager = RemoteConfigManager.default
    private val analyticsManager = AnalyticsManager.default

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        with(window) {
            // These flags let the layout extend under the status bar, and the transparent colour
            // lets the content show through it.
            decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            statusBarColor = Color.TRANSPARENT
            // The insets controller is only used from API 30 on; older devices keep the status bar
            // visible but transparent.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                insetsController!!.hide(android.view.WindowInsets.Type.statusBars())
            }
        }
    }

    @Deprecated("The new way of handling it sucks, fuck you Google")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Result codes other than these three never trigger a rating request.
        when (resultCode) {
            10,
            11,
            12 -> {
                // only ask for a rating once the spotlight flow was completed
                if (CoreLoopSpotlightController.wasFlowCompleted()) {
                    requestRating()
                }
            }
        }
    }

    protected fun requestRating() {
        RemoteConfigManager.ABTest(
            "use_in_app_ratings",
            { useInAppRating ->
                if (useInAppRating) {
                    launchInAppRating()
                } else {
                    requestNativeFeedback()
                }
            })
    }

    protected fun requestAggressiveBilling() {
        if (sharedPrefsManager.billing.isPro()) return

        val currentAggressivePayWallTick = sharedPrefsManager.billing.getAggressivePayWallTick()
        // Pro users return early above. Otherwise, while the paywall has been shown before and the
        // tick is below the remote limit, each call only counts up. If reset puts the tick at 0
        // and the limit is 3, three calls raise it to 3 and the fourth call shows the paywall.
        if (sharedPrefsManager.billing.wasInitialAggressivePayWallDisplayed() && currentAggressivePayWallTick < remoteConfigManager.aggressiveBillingTickCount) {
            sharedPrefsManager.billing.incrementAggressivePayWallTick()
        } else {
            sharedPrefsManager.billing.resetAggressivePayWallTick()
            // The displayed flag is set on the Billing type itself, not through the lazy instance.
            SharedPrefsManager.Billing.setInitialAggressivePayWallDisplayed()
            startActivity(TrialPayWallActivity.newInstance("aggressiveBilling"))
        }
    }

    private fun requestNativeFeedback() {
        // if the user already denied or gave a rating, don't launch it again
        if (!sharedPrefsManager.rating.hasDeniedRating() &&
            !sharedPrefsManager.rating.hasGivenRating()
        ) {
            val currentRatingTick = sharedPrefsManager.rating.getRatingTick()
            // With a limit of 2, calls at ticks 0 and 1 only increment the tick, and the call at
            // tick 2 resets it and shows the dialog.
            if (currentRatingTick >= remoteConfigManager.ratingTickCount) {
                sharedPrefsManager.rating.resetRatingTick()
                launchMoodBitesRating()
            } else {
                sharedPrefsManager.rating.incrementRatingTick()
            }
        }
    }

    private fun launchMoodBitesRating() {
        // The dialog appears after a 300 ms timer, and the subscription is handed to
        // disposeOnPause.
        disposeOnPause(
            RxUtils
                .defaultSchedulers(Completable.timer(300L, TimeUnit.MILLISECONDS))
                .subscribe {
                    ratingDialogFragment.show(supportFragmentManager, "")
                }
        )
    }

    private fun launchInAppRating() {
        val manager = ReviewManagerFactory.create(this)
        val requestReviewFlow = manager.requestReviewFlow()
        requestReviewFlow.addOnCompleteListener { requestedReviewFlowTask ->
            if (requestedReviewFlowTask.isSuccessful) {
                val reviewInfo = requestedReviewFlowTask.result
                val launchReviewFlowTask = manager.launchReviewFlow(this, reviewInfo)
                // The event is logged whenever the launch task completes, whatever the user did in
                // the review sheet.
                launchReviewFlowTask.addOnCompleteListener {
                    analyticsManager.logEvent("reviewGiven", Pair("source", "in-app"))
                }
            } else { // something went wrong in the process
                // The fallback still applies the denied, given and tick checks, so it may show
                // nothing.
                requestNativeFeedback()
            }
        }
    }
}
