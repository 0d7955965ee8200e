package com.brarora.androidapp.fooddiary.util.notifications

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import com.brarora.mvpkit.core.presentation.base.BaseApplication

import org.joda.time.DateTime

class NotificationManager {

    fun scheduleWithDelay(
        notificationExtrasIntent: Intent,
        delayMillis: Long,
        context: Context = BaseApplication.appContext
    ) {
        // Converts a relative delay into the absolute wall-clock time that scheduleWithTime
        // expects.
        val now = DateTime.now().millis
        scheduleWithTime(notificationExtrasIntent, now + delayMillis, context)
    }

    fun scheduleWithTime(
        notificationExtrasIntent: Intent,
        targetMillis: Long,
        context: Context = BaseApplication.appContext
    ) {
        // The request code is fixed, and extras don't count when PendingIntents are matched. So a
        // later call for the same receiver replaces any alarm set earlier.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            80801,
            notificationExtrasIntent,
            PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetMillis, pendingIntent)
    }

}
