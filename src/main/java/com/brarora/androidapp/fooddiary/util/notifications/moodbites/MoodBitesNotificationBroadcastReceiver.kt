/*
 * Turns the alarm broadcasts set by the schedulers into notifications through
 * MoodBitesNotificationBuilder, choosing by the notification-id extra. Ids 80801, 80802 and 80803
 * map to the add-mood, premium-trial and daily reminders, and any other or missing id does
 * nothing.
 */
package com.brarora.androidapp.fooddiary.util.notifications.moodbites

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.LoggedFoodCache
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.brarora.mvpkit.core.presentation.base.BaseApplication

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.joda.time.DateTime

class MoodBitesNotificationBroadcastReceiver : BroadcastReceiver() {

    private val notificationBuilder = MoodBitesNotificationBuilder()
    private val userConfig = UserConfig()

    override fun onReceive(context: Context, intent: Intent) {
        when (intent.getIntExtra("notification-id", MISSING_ID)) {
            80801 -> {
                // An add-mood alarm that carries no food name shows nothing.
                val foodName = intent.getStringExtra("food-name") ?: return
                displayAddMoodReminder(foodName)
            }

            80802 -> displayPremiumTrialReminder()
            80803 -> {
                // If the text extra is absent, a fixed generic daily text is used.
                val dailyNotificationContent = intent.getStringExtra("daily-notif-content")
                    ?: context.getString(R.string.notification_daily_content)
                displayDailyNotification(dailyNotificationContent)
            }
        }
    }

    private fun displayAddMoodReminder(foodName: String) {
        notificationBuilder.build(
            title = BaseApplication.getString(R.string.log_your_mood),
            content = BaseApplication.getString(R.string.notification_food_reminder_content, foodName),
            id = 80801,
            "destination" to "addMood",
            "source" to "source_add_mood_notification",
        )
    }

    private fun displayPremiumTrialReminder() {
        notificationBuilder.build(
            title = BaseApplication.getString(R.string.notification_premium_trial_reminder_title),
            content = BaseApplication.getString(R.string.notification_premium_trial_reminder_content),
            id = 80802,
            "source" to "source_premium_notification",
        )
    }

    private fun displayDailyNotification(content: String) {
        // This is checked when the alarm fires, so turning daily notifications off silences alarms
        // already set without cancelling them.
        if (!userConfig.areDailyNotificationsEnabled()) return

        val loggedFoods = LoggedFoodCache.loadLocal()
        val threshold = TimeUnit.MINUTES.toMillis(60)
        val now = DateTime().millis

        // Skip the reminder if food was logged within the last hour
        val hasRecentLog = loggedFoods?.any {
            // Each stored value is compared with now in both directions, so a log 40 minutes ago
            // or 40 minutes ahead both suppress the reminder; a null cache counts as no recent
            // log.
            val diff = abs(it.value - now)
            diff in 0..threshold
        } ?: false

        if (hasRecentLog) return

        notificationBuilder.build(
            title = BaseApplication.getString(R.string.log_your_food),
            content = content,
            id = 80803,
            "destination" to "addFood",
            "source" to "source_daily_notification",
        )
    }

    companion object {
        /**
         * Matches no branch in onReceive, so a broadcast without an id is ignored.
         */
        private const val MISSING_ID = -101010
    }

}
