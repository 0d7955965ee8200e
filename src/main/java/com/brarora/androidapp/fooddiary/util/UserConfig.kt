/*
 * Reads and writes three user preferences by handing each getter and setter to the notifications
 * or settings group of a SharedPrefsManager. Nothing is cached here, so every getter call goes to
 * the manager.
 */
package com.brarora.androidapp.fooddiary.util

/**
 * A default-constructed manager is used unless one is passed in.
 */
class UserConfig(
        private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager()
) {

    fun areDailyNotificationsEnabled() = sharedPrefsManager.notifications.areDailyNotificationsEnabled()

    fun weekStartsOnMonday() = sharedPrefsManager.settings.weekStartsOnMonday()

    fun is24HourMode() = sharedPrefsManager.settings.is24HMode()

    fun setDailyNotificationsEnabled(enabled: Boolean) {
        sharedPrefsManager.notifications
                .setDailyNotificationsEnabled(enabled)
    }

    fun setWeekStartsOnMonday(weekStartsOnMonday: Boolean) {
        sharedPrefsManager.settings
                .setWeekStartsOnMonday(weekStartsOnMonday)
    }

    fun setIs24HourMode(is24HMode: Boolean) {
        sharedPrefsManager.settings
                .set24HMode(is24HMode)
    }

}
