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
        // The request code is the notification id, so each kind has its own alarm; a later call of
        // the same kind replaces the alarm set earlier, and its extras replace the earlier ones.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            notificationExtrasIntent.getIntExtra("notification-id", 80801),
            notificationExtrasIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.set(AlarmManager.RTC_WAKEUP, targetMillis, pendingIntent)
    }

}
