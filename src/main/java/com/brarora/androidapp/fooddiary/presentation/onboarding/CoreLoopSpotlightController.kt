/*
 * Drives a one-time onboarding spotlight through a fixed chain of steps: welcome on app open,
 * first food, first mood, calendar tap, then trends tap. Each step runs only when the remote A/B
 * flag is on and the shared-prefs flag of the step before it is set. The step's handler call and
 * event log are wrapped in doOnce with that step's own key. The host forwards app events to the
 * matching on* method and shows the spotlight in the SpotlightHandler callbacks, while onCompleted
 * and wasFlowCompleted record and read the end of the flow.
 */
package com.brarora.androidapp.fooddiary.presentation.onboarding

import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.mvpkit.core.util.tools.doOnce

class CoreLoopSpotlightController(
    private val handler: SpotlightHandler,
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default,
) {
    interface SpotlightHandler {
        fun onWelcome()
        fun onFirstFoodAdded()
        fun onFirstMoodAdded()
        fun onCalendarOpened()
        fun onTrendsOpened()
    }

    /**
     * Read once when the controller is built, so a remote change to this test only takes effect
     * for a new controller instance.
     */
    private val isCoreLoopSpotlightEnabled = RemoteConfigManager.ABTest("coreLoopSpotlightEnabled")

    fun onAppOpen() = runIfEnabled {
        doOnce(FIRST_OPEN) {
            handler.onWelcome()
            analyticsManager.logEvent("coreLoopSpotlightStarted")
        }
    }

    /**
     * Reads the same flag that gates the mood step, with an explicit default of false when it was
     * never stored.
     */
    fun wasFirstFoodLogged() = SharedPrefsManager.getBoolean(FIRST_FOOD_ADDED, false)

    fun onFoodLogged() = runIfEnabled {
        // Only continues once the spotlight has been started on app open
        if (!SharedPrefsManager.getBoolean(FIRST_OPEN)) return@runIfEnabled

        doOnce(FIRST_FOOD_ADDED) {
            handler.onFirstFoodAdded()
            analyticsManager.logEvent("coreLoopSpotlightFirstFoodLogged")
        }
    }

    fun onHealthLogged() = runIfEnabled {
        // Requires the first-food step's flag, so a mood logged before any food is ignored for the
        // spotlight.
        if (!SharedPrefsManager.getBoolean(FIRST_FOOD_ADDED)) return@runIfEnabled

        doOnce(FIRST_MOOD_ADDED) {
            handler.onFirstMoodAdded()
            analyticsManager.logEvent("coreLoopSpotlightFirstMoodLogged")
        }
    }

    fun onCalendarTap() = runIfEnabled {
        if (!SharedPrefsManager.getBoolean(FIRST_MOOD_ADDED)) return@runIfEnabled

        doOnce(CALENDAR_OPENED) {
            handler.onCalendarOpened()
            analyticsManager.logEvent("coreLoopSpotlightCalendarTap")

            // In the "unbroken" variant the calendar step also unlocks the trends step
            if (RemoteConfigManager.ABTest("coreLoopSpotlightUnbroken")) {
                // This is the only place in this class that sets SECOND_MOOD_ADDED, the flag
                // onTrendsTap requires.
                SharedPrefsManager.putBoolean(SECOND_MOOD_ADDED, true)
            }
        }
    }

    /**
     * Gated on SECOND_MOOD_ADDED rather than CALENDAR_OPENED, so reaching the calendar step alone
     * does not open this one.
     */
    fun onTrendsTap() = runIfEnabled {
        if (!SharedPrefsManager.getBoolean(SECOND_MOOD_ADDED)) return@runIfEnabled

        doOnce(TRENDS_OPENED) {
            handler.onTrendsOpened()
        }
    }

    /**
     * Not wrapped in runIfEnabled, so it records completion and logs the event even when the
     * spotlight test is off.
     */
    fun onCompleted() {
        SharedPrefsManager.putBoolean(FLOW_COMPLETE, true)
        analyticsManager.logEvent("coreLoopSpotlightCompleted")
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////////////////

    private fun runIfEnabled(block: () -> Unit) {
        // The whole block is skipped when disabled, including the previous-step check and any
        // doOnce call.
        if (isCoreLoopSpotlightEnabled) block()
    }

    ///////////////////////////////////////////////////////////////////////////
    // Statics
    ///////////////////////////////////////////////////////////////////////////

    companion object {
        private const val TAG: String = "CoreLoopSpotlightController"

        /**
         * All keys share the class-name prefix, so they stay distinct from other entries in the
         * same shared preferences.
         */
        private const val FIRST_OPEN: String = "$TAG first open"
        private const val FIRST_FOOD_ADDED: String = "$TAG first food added"
        private const val FIRST_MOOD_ADDED: String = "$TAG first mood added"
        private const val SECOND_MOOD_ADDED: String = "$TAG second mood added"
        private const val CALENDAR_OPENED: String = "$TAG calendar opened"
        private const val TRENDS_OPENED: String = "$TAG trends opened"
        private const val FLOW_COMPLETE: String = "$TAG flow completed"

        /**
         * Lives in the companion so callers can check completion without building a controller or
         * a handler.
         */
        fun wasFlowCompleted() = SharedPrefsManager.getBoolean(FLOW_COMPLETE)
    }
}
