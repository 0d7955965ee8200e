/*
 * Turns app events into one-off alarms for MoodBitesNotificationBroadcastReceiver, set through the
 * shared NotificationManager. These are an add-mood reminder 90 minutes after a fresh food entry
 * and a premium-trial reminder some days from now.
 */
package com.brarora.androidapp.fooddiary.util.notifications.moodbites

import android.content.Intent

import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.notifications.NotificationManager
import com.brarora.mvpkit.core.presentation.base.BaseApplication

import java.util.concurrent.TimeUnit

import kotlin.math.abs

import org.joda.time.DateTime
import org.joda.time.Minutes

class MoodBitesReminderScheduler(
    private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager(),
    private val notificationManager: NotificationManager = NotificationManager(),
) {

    fun scheduleAddMoodReminder(foodAnchor: Food) {
        val minutesDifference =
            Minutes.minutesBetween(foodAnchor.creationDateTime(), DateTime.now()).minutes
        // Only foods created within an hour of now, before or after, get a reminder: a food from
        // 12:00 seen at 12:30 qualifies and targets 13:30.
        val isWithinOneHour = abs(minutesDifference) in 0..60
        if (!isWithinOneHour) return

        val timeMillis =
            foodAnchor.creationDateTime().millis + TimeUnit.MINUTES.toMillis(90L)
        val threshold = TimeUnit.MINUTES.toMillis(90L)
        // Skip if an add-mood reminder is already scheduled close to this time
        val diff = abs(sharedPrefsManager.notifications.lastAddMoodNotificationTimestamp - timeMillis)
        // A target within 90 minutes of the last stored one is dropped: with 13:30 stored, a food
        // at 12:45 targets 14:15, 45 minutes off, so nothing is set.
        if (diff in 0..threshold) return

        // Stored before scheduling, so the next call compares against this target.
        sharedPrefsManager.notifications.lastAddMoodNotificationTimestamp = timeMillis

        val receiverIntent = Intent(BaseApplication.appContext, MoodBitesNotificationBroadcastReceiver::class.java)
        receiverIntent.putExtra("notification-id", 80801)
        receiverIntent.putExtra("food-name", foodAnchor.capitalizedName())
        notificationManager.scheduleWithTime(receiverIntent, timeMillis)
    }

    fun schedulePremiumTrialReminder(daysDelay: Int) {
        // A delay of zero gives a time already reached, which AlarmManager delivers at once.
        val timeMillis = DateTime.now().millis + TimeUnit.DAYS.toMillis(daysDelay.toLong())

        val receiverIntent = Intent(BaseApplication.appContext, MoodBitesNotificationBroadcastReceiver::class.java)
        receiverIntent.putExtra("notification-id", 80802)
        notificationManager.scheduleWithTime(receiverIntent, timeMillis)

    }
}
