package com.brarora.androidapp.fooddiary.util

import android.content.Context
import android.content.SharedPreferences
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.mvpkit.core.presentation.base.BaseApplication

/**
 * MoodBites simple shared prefs manager
 *
 */
class SharedPrefsManager {
    companion object {
        /**
         * Opened on first use so BaseApplication.appContext is only read then; the companion and
         * every nested object read and write this one private file.
         */
        private val sharedPrefs: SharedPreferences by lazy {
            BaseApplication.appContext.getSharedPreferences(
                "moodbites-shared-prefs", Context.MODE_PRIVATE
            )
        }

        private val remoteConfigManager: RemoteConfigManager by lazy { RemoteConfigManager.getDefault() }

        // General functions

        /**
         * Returns the [Boolean] for the specified [key], or [defaultValue]
         * @param key the key to identify this [Boolean] object
         * @param defaultValue default to return if no [Boolean] is stored under the [key]
         */
        fun getBoolean(key: String, defaultValue: Boolean = false): Boolean {
            return sharedPrefs.getBoolean(key, defaultValue)
        }

        fun putBoolean(key: String, value: Boolean) {
            sharedPrefs.edit().putBoolean(key, value).apply()
        }

        fun getInt(key: String, defaultValue: Int = 0): Int {
            return sharedPrefs.getInt(key, defaultValue)
        }

        fun putInt(key: String, value: Int) {
            sharedPrefs.edit().putInt(key, value).apply()
        }
    }

    /**
     * These point at singleton objects, so every SharedPrefsManager instance shares the same
     * values.
     */
    val notifications = Notifications
    val onboarding = Onboarding
    val billing = Billing
    val analytics = Analytics
    val rating = Rating
    val settings = Settings
    val stories = Stories

    // Core functions

    /**
     * Executes the passed [action] once, and never again for this [key]
     * @param key the key to identify this action
     * @param action action to execute only once
     */
    fun doOnce(key: String, action: () -> Unit) {
        // The key is shared with getBoolean/putBoolean and getAndPop, so marking it through any of
        // them stops this action.
        if (sharedPrefs.getBoolean(key, false)) return
        // The flag is written before the action runs, so an action that throws is not retried on a
        // later call.
        sharedPrefs.edit().putBoolean(key, true).apply()
        action()
    }

    /**
     * Executed the passed [action] once every [targetCount] times when this [doOnceEvery] is called
     * @param key the key to identify this action
     * @param targetCount number of times this action needs to be executed to perform the desired action
     * @param action action to execute only once every [targetCount] number of times
     */
    fun doOnceEvery(key: String, targetCount: Int, action: () -> Unit) {
        // The action runs on the call that finds the stored count already at targetCount. With
        // targetCount 3, calls 1 to 3 store 1, 2 and 3, and call 4 runs the action and stores 0.
        // With targetCount 0 or less it runs on every call.
        val currentCount = sharedPrefs.getInt(key, 0)
        val newCount = currentCount + 1
        if (currentCount >= targetCount) {
            // we've reached the target number of invocations!
            action()
        }
        // Written after the action, so an action that throws leaves the count unchanged.
        sharedPrefs.edit().putInt(key, if (currentCount >= targetCount) 0 else newCount).apply()
    }

    /**
     * Marks the passed [key] as consumed and returns whether it wasn't consumed before
     * @param key the key identifying an action
     */
    fun getAndPop(key: String): Boolean {
        // True only on the first call for a key, and false once doOnce or putBoolean has set it.
        if (sharedPrefs.getBoolean(key, false)) return false
        sharedPrefs.edit().putBoolean(key, true).apply()
        return true
    }

    /**
     * Marks the passed [key] as pending until it was hit the passed [targetCount] number of times.
     * Return whether such a threshold was already reached
     * @param key the key identifying an action
     * @param targetCount number of times this action needs to be executed
     */
    fun getAndPopEvery(key: String, targetCount: Int): Boolean {
        val currentCount = sharedPrefs.getInt(key, 0)
        // With targetCount 2, stored values go 0→1 (false), 1→2 (false), 2→0 (true). With
        // targetCount 0 or less every call returns true.
        val newCount = if (currentCount >= targetCount) 0 else currentCount + 1
        sharedPrefs.edit().putInt(key, newCount).apply()
        return newCount == 0
    }

    /**
     * Shared prefs for handling stories screen
     */
    object Stories {

        var latestSavedStoryCount: Int
            get() {
                return sharedPrefs.getInt("latestStoryCountPref", 0)
            }
            set(count) {
                sharedPrefs.edit().putInt("latestStoryCountPref", count).apply()
            }
    }

    /**
     * Shared Prefs for app notifications
     */
    object Notifications {

        /**
         * Daily notifications regarding mood tracking
         */
        fun setDailyNotificationsEnabled(enabled: Boolean) {
            sharedPrefs.edit().putBoolean("dailies_enabled", enabled)
                .apply()
        }

        /**
         * Daily notifications regarding mood tracking
         */
        fun areDailyNotificationsEnabled(): Boolean {
            // Defaults to true, so daily notifications stay on until explicitly disabled.
            return sharedPrefs.getBoolean(
                "dailies_enabled", true
            )
        }

        /**
         * Timestamp of the last scheduled daily mood tracking notification
         */
        var lastAddMoodNotificationTimestamp: Long
            get() {
                return sharedPrefs.getLong("last_add_mood_notif_schedule_timestamp", 0L)
            }
            set(scheduledTime) {
                sharedPrefs.edit()
                    .putLong("last_add_mood_notif_schedule_timestamp", scheduledTime)
                    .apply()
            }
    }

    /**
     * Shared Prefs for onboarding screens
     */
    object Onboarding {

        fun wasOnboardingFinished(): Boolean {
            return sharedPrefs.getBoolean("onboarding-finished", false)
        }

        fun setOnboardingFinished(isFinished: Boolean) {
            sharedPrefs.edit().putBoolean("onboarding-finished", isFinished).apply()
        }

        fun wasSpotlightOnboardingFinished(): Boolean {
            return sharedPrefs.getBoolean("spotlight-onboarding-finished", false)
        }

        fun setSpotlightOnboardingFinished(isFinished: Boolean) {
            sharedPrefs.edit().putBoolean("spotlight-onboarding-finished", isFinished).apply()
        }
    }

    /**
     * Shared Prefs for Billing
     */
    object Billing {

        fun isPro(): Boolean {
            // Lifetime purchase and subscription are stored under separate keys, so clearing one
            // does not remove pro status granted by the other.
            return sharedPrefs.getBoolean("purchased", false) || sharedPrefs.getBoolean(
                "subscribed",
                false
            )
        }

        fun setIsLifetimePro(isPro: Boolean) {
            sharedPrefs.edit().putBoolean("purchased", isPro).apply()
        }

        fun setIsSubscribed(isPro: Boolean) {
            sharedPrefs.edit().putBoolean("subscribed", isPro).apply()
        }

        fun wasInitialAggressivePayWallDisplayed(): Boolean {
            return sharedPrefs.getBoolean("aggressive_billing_startup", false)
        }

        fun setInitialAggressivePayWallDisplayed() {
            sharedPrefs.edit().putBoolean("aggressive_billing_startup", true).apply()
        }

        fun getAggressivePayWallTick(): Int {
            return sharedPrefs.getInt("aggressive_billing_tick", 0)
        }

        fun resetAggressivePayWallTick() {
            sharedPrefs.edit().putInt("aggressive_billing_tick", 0).apply()
        }

        fun incrementAggressivePayWallTick() {
            // Reads and writes in two steps, so two calls at the same time can both store the same
            // next value.
            sharedPrefs.edit()
                .putInt("aggressive_billing_tick", getAggressivePayWallTick() + 1).apply()
        }
    }

    object Settings {

        fun weekStartsOnMonday(): Boolean {
            // Monday is the default start of the week when nothing has been stored.
            return sharedPrefs.getBoolean("week_starts_on_monday", true)
        }

        fun is24HMode(): Boolean {
            return sharedPrefs.getBoolean("24_h_mode_enabled", false)
        }

        fun setWeekStartsOnMonday(startsOnMonday: Boolean) {
            sharedPrefs.edit().putBoolean("week_starts_on_monday", startsOnMonday).apply()
        }

        fun set24HMode(is24HMode: Boolean) {
            sharedPrefs.edit().putBoolean("24_h_mode_enabled", is24HMode).apply()
        }
    }

    object Analytics {

        fun getAppOpenCount(): Int {
            return sharedPrefs.getInt("appOpenCount", 0)
        }

        fun incrementAppOpenCount() {
            sharedPrefs.edit().putInt("appOpenCount", getAppOpenCount() + 1).apply()
        }

        fun getPayWallTriggerCount(): Int {
            return sharedPrefs.getInt("payWallTick", 0)
        }

        fun incrementPayWallTriggerCount() {
            sharedPrefs.edit().putInt("payWallTick", getPayWallTriggerCount() + 1).apply()
        }
    }

    object Rating {

        fun hasGivenFeedback(): Boolean {
            return sharedPrefs.getBoolean("feedback_given", false)
        }

        fun hasGivenRating(): Boolean {
            return sharedPrefs.getBoolean("rating_given", false)
        }

        fun hasDeniedRating(): Boolean {
            return sharedPrefs.getBoolean("rating_denied", false)
        }

        fun setHasGivenFeedback() {
            sharedPrefs.edit().putBoolean("feedback_given", true).apply()
        }

        fun setHasGivenRating() {
            sharedPrefs.edit().putBoolean("rating_given", true).apply()
        }

        fun setHasDeniedRating() {
            sharedPrefs.edit().putBoolean("rating_denied", true).apply()
        }

        fun getRatingTick(): Int {
            return sharedPrefs.getInt("rating", 0)
        }

        fun resetRatingTick() {
            sharedPrefs.edit().putInt("rating", 0).apply()
        }

        fun incrementRatingTick() {
            sharedPrefs.edit().putInt("rating", getRatingTick() + 1).apply()
        }
    }
}
