package com.brarora.androidapp.fooddiary.util

/**
 * Holds no cached state. Every getter and setter goes through SharedPrefsManager, so each read
 * reflects the latest stored value.
 */
class UserConfig(
        private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager()
) {

    fun areDailyNotificationsEnabled() = sharedPrefsManager.getNotifications().areDailyNotificationsEnabled()

    fun weekStartsOnMonday() = sharedPrefsManager.getSettings().weekStartsOnMonday()

    fun is24HourMode() = sharedPrefsManager.getSettings().is24HMode()

    fun setDailyNotificationsEnabled(enabled: Boolean) {
        sharedPrefsManager.getNotifications()
                .setDailyNotificationsEnabled(enabled)
    }

    fun setWeekStartsOnMonday(weekStartsOnMonday: Boolean) {
        sharedPrefsManager.getSettings()
                .setWeekStartsOnMonday(weekStartsOnMonday)
    }

    fun setIs24HourMode(is24HMode: Boolean) {
        sharedPrefsManager.getSettings()
                .set24HMode(is24HMode)
    }

}
