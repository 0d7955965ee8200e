/*
 * Posts a notification whose tap opens an activity with the given extras, by default the splash
 * screen. The short build fills in the splash screen and the application context, then forwards to
 * the full build. The full build makes the activity intent and wraps it in a PendingIntent. On
 * Android 8 and later it also sets up a high-importance channel, and it then posts under the given
 * id.
 */
package com.brarora.androidapp.fooddiary.util.notifications.moodbites

import android.app.Activity
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.intro.splashscreen.SplashScreenActivity
import com.brarora.androidapp.fooddiary.util.notifications.NotificationBuilder
import com.brarora.mvpkit.core.presentation.base.BaseApplication

class MoodBitesNotificationBuilder : NotificationBuilder {

    fun build(
        title: String,
        content: String,
        id: Int,
        vararg extras: Pair<String, Any>
    ) {
        build(
            title,
            content,
            SplashScreenActivity::class.java,
            id,
            BaseApplication.appContext,
            *extras
        )
    }

    override fun build(
        title: String,
        content: String,
        destination: Class<out Activity>,
        id: Int,
        context: Context,
        vararg extras: Pair<String, Any>
    ) {
        val activityIntent = Intent(context, destination)
        extras.forEach {
            // Every extra value is stored as its toString(), so the opened activity must read all
            // of them as strings, numbers included.
            activityIntent.putExtra(it.first, it.second.toString())
        }
        activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Mutability must be stated explicitly for PendingIntents on Android 12 and later. The
        // request code is the notification id, so each kind keeps its own extras.
        val contentIntent = PendingIntent.getActivity(
            context,
            id,
            activityIntent,
            PendingIntent.FLAG_IMMUTABLE
        )

        val notificationBuilder = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .apply {
                setSmallIcon(R.drawable.ic_moodbites_icon_face_only_blue_fit)
                setContentTitle(title)
                setContentText(content)
                setAutoCancel(true)
                setColor(ContextCompat.getColor(context, R.color.new_blue))
                // This sound applies only below Android 8; from then on the channel's own settings
                // decide.
                setSound(Settings.System.DEFAULT_NOTIFICATION_URI)
                setContentIntent(contentIntent)
            }

        val notificationManager =
            context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists leaves its importance, lights and
            // vibration unchanged, so edits to these values reach only devices where the channel
            // did not exist yet.
            val notificationChannel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                NOTIFICATION_CHANNEL_NAME,
                NotificationManager.IMPORTANCE_HIGH
            )

            notificationChannel.enableLights(true)
            notificationChannel.lightColor = Color.YELLOW
            notificationChannel.enableVibration(true)
            notificationChannel.vibrationPattern =
                longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)

            notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID)

            notificationManager.createNotificationChannel(notificationChannel)
        }

        // Posting with the same id replaces that kind's notification still on screen, so at most
        // one is shown per id.
        notificationManager.notify(id, notificationBuilder.build())
    }

    companion object {
        /**
         * The name is what users see for this channel in the system settings.
         */
        private const val NOTIFICATION_CHANNEL_ID = "Main"
        private const val NOTIFICATION_CHANNEL_NAME = "Main"
    }
}
