/*
 * Sets repeating daily alarms that wake MoodBitesNotificationBroadcastReceiver to show a
 * food-logging reminder. registerDailyNotifications hands each reminder, by default three at 8:30,
 * 13:00 and 18:30, to registerDailyReminder. That method builds the broadcast intent, cancels any
 * alarm for that time slot and sets a new one that repeats every day. The text is picked and
 * resolved to a string when the alarm is registered, so the alarm carries fixed text rather than
 * choosing anew each time it fires.
 */
package com.brarora.androidapp.fooddiary.util.notifications.moodbites

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils

import androidx.annotation.StringRes

import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.util.Calendar
import java.util.Date

class MoodBitesDailyNotificationScheduler {

    /**
     * The default array is built anew on each call that passes no reminders, so every such call
     * draws new random texts.
     */
    fun registerDailyNotifications(vararg reminders: DailyReminder = getDefaultReminders()) {
        // Each reminder is registered on its own, and a failure is caught inside
        // registerDailyReminder, so the loop still reaches the rest.
        reminders.forEach {
            registerDailyReminder(it.hour, it.minute, it.contentRes)
        }
    }

    /**
     * Picks one of the 50 daily texts at random on each call, so reminders in the same
     * registration can get the same text.
     */
    @StringRes
    private fun getContentStringRes(): Int {
        val stringRes = listOf(
            R.string.notification_daily_content_1,
            R.string.notification_daily_content_2,
            R.string.notification_daily_content_3,
            R.string.notification_daily_content_4,
            R.string.notification_daily_content_5,
            R.string.notification_daily_content_6,
            R.string.notification_daily_content_7,
            R.string.notification_daily_content_8,
            R.string.notification_daily_content_9,
            R.string.notification_daily_content_10,
            R.string.notification_daily_content_11,
            R.string.notification_daily_content_12,
            R.string.notification_daily_content_13,
            R.string.notification_daily_content_14,
            R.string.notification_daily_content_15,
            R.string.notification_daily_content_16,
            R.string.notification_daily_content_17,
            R.string.notification_daily_content_18,
            R.string.notification_daily_content_19,
            R.string.notification_daily_content_20,
            R.string.notification_daily_content_21,
            R.string.notification_daily_content_22,
            R.string.notification_daily_content_23,
            R.string.notification_daily_content_24,
            R.string.notification_daily_content_25,
            R.string.notification_daily_content_26,
            R.string.notification_daily_content_27,
            R.string.notification_daily_content_28,
            R.string.notification_daily_content_29,
            R.string.notification_daily_content_30,
            R.string.notification_daily_content_31,
            R.string.notification_daily_content_32,
            R.string.notification_daily_content_33,
            R.string.notification_daily_content_34,
            R.string.notification_daily_content_35,
            R.string.notification_daily_content_36,
            R.string.notification_daily_content_37,
            R.string.notification_daily_content_38,
            R.string.notification_daily_content_39,
            R.string.notification_daily_content_40,
            R.string.notification_daily_content_41,
            R.string.notification_daily_content_42,
            R.string.notification_daily_content_43,
            R.string.notification_daily_content_44,
            R.string.notification_daily_content_45,
            R.string.notification_daily_content_46,
            R.string.notification_daily_content_47,
            R.string.notification_daily_content_48,
            R.string.notification_daily_content_49,
            R.string.notification_daily_content_50,
        )
        return stringRes.random()
    }

    private fun getDefaultReminders(): Array<DailyReminder> =
        arrayOf(
            DailyReminder(8, 30, getContentStringRes()),
            DailyReminder(13, 0, getContentStringRes()),
            DailyReminder(18, 30, getContentStringRes()),
        )

    /**
     * An exception in any step is reported to Crashlytics, and only this time slot is left
     * unregistered.
     */
    private fun registerDailyReminder(hour: Int, minute: Int, @StringRes contentStringRes: Int) {
        try {
            val context = BaseApplication.appContext
            val alarmManager =
                context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            val intent = Intent(context, MoodBitesNotificationBroadcastReceiver::class.java)
            // Id 80803 routes the broadcast to the daily-notification branch in the receiver, and
            // the text travels as an already resolved string.
            intent.putExtra("notification-id", 80803)
            intent.putExtra("daily-notif-content", BaseApplication.getString(contentStringRes))
            // The request code is derived from the reminder time so each time slot gets its own alarm
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                ("$hour$minute").toInt(),
                intent,
                PendingIntent.FLAG_IMMUTABLE
            )
            // Cancelling first drops any alarm set with an equal intent and the same request code.
            // For example, that code is 830 for 8:30 and 130 for 13:00, because the minute is not
            // zero-padded.
            pendingIntent?.let { alarmManager.cancel(it) }
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            // Today's date is kept and only the clock time is replaced; milliseconds stay as they
            // were.
            calendar.set(Calendar.HOUR_OF_DAY, hour)
            calendar.set(Calendar.MINUTE, minute)
            calendar.set(Calendar.SECOND, 0)
            // A time already past today moves to tomorrow: registering at 14:00 puts 13:00 on the
            // next day, while 18:30 stays today.
            if (calendar.time.compareTo(Date()) < 0) calendar.add(Calendar.DAY_OF_MONTH, 1)
            // Repeats every 24 hours after the first trigger; from API 19 repeating alarms are
            // inexact, so delivery may shift.
            alarmManager.setRepeating(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                DateUtils.DAY_IN_MILLIS,
                pendingIntent
            )
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

}
