/*
 * Application entry point that sets up third-party services and notifications once per process
 * start. Facebook, Firebase topic subscription, the stories notification channel, the daily
 * notification schedule, chart utilities and Crisp are initialised in that order. The stories
 * topic follows pro status on every launch, so a change in status takes effect on the next start.
 */
package com.brarora.androidapp.fooddiary.presentation.base

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.notifications.moodbites.MoodBitesDailyNotificationScheduler
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.facebook.FacebookSdk
import com.facebook.appevents.AppEventsLogger
import com.github.mikephil.charting.utils.Utils
import com.google.firebase.messaging.FirebaseMessaging
import im.crisp.client.Crisp

class MoodBitesBaseApplication : BaseApplication() {

    /**
     * The scheduler is created with the application and registers the daily notifications in
     * onCreate.
     */
    private val dailyNotificationScheduler = MoodBitesDailyNotificationScheduler()

    override fun onCreate() {
        super.onCreate()

        FacebookSdk.sdkInitialize(applicationContext)
        AppEventsLogger.activateApp(this)

        handleStoriesTopicSubscription()
        createStoriesNotificationChannel()

        dailyNotificationScheduler.registerDailyNotifications()

        // Initialize the chart utilities
        Utils.init(this)

        setupCrisp()
    }

    private fun handleStoriesTopicSubscription() {
        // Pro users are taken off the "stories" topic and all other users are subscribed, so only
        // non-pro users receive its pushes.
        if (PayWallUtils.isPro()) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic("stories")
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic("stories")
        }
    }

    private fun setupCrisp() {
        Crisp.configure(applicationContext, "YOUR_CRISP_WEBSITE_ID")
    }

    private fun createStoriesNotificationChannel() {
        // Notification channels exist only from API 26, so older devices skip this step entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channelId = getString(R.string.notification_channel_id_stories)
            val channelName = getString(R.string.notification_channel_name_stories)
            val channelDesc = getString(R.string.notification_channel_desc_stories)

            val channel = NotificationChannel(channelId, channelName, importance)
            channel.description = channelDesc

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            // The channel's id, name and description come from string resources.
            manager.createNotificationChannel(channel)
        }
    }
}
