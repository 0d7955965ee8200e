/*
 * Covers the reminders the app schedules through AlarmManager: daily food reminders set at start,
 * and an add-mood reminder scheduled after a meal is logged. Alarms are picked out by the
 * notification-id extra of their PendingIntent. Each alarm is fired by sending that PendingIntent
 * so its broadcast runs as it would on a device, and the single posted notification is read back.
 * tap then follows the notification's content intent through the splash screen to MainActivity.
 * The tests check schedule times, the repeat interval, skip rules, notification texts and the
 * screen each notification opens.
 */
package com.brarora.androidapp.fooddiary.util.notifications.moodbites

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.text.format.DateUtils
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.LoggedFoodCache
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodViewModel
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.presentation.intro.splashscreen.SplashScreenActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.nextStarted
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.startedBy
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm

/** Reminders set by the Application and the food log, fired through AlarmManager and tapped open. */
@RunWith(RobolectricTestRunner::class)
class MoodBitesNotificationsTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadows of the real system services let the tests read scheduled alarms and posted
     * notifications.
     */
    private val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
    private val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))

    init {
        // JUnit creates a new instance for each test, so each test starts signed in.
        signIn()
    }

    private fun alarmsFor(id: Int) =
        alarms.scheduledAlarms.filter { shadowOf(it.operation).savedIntent.getIntExtra("notification-id", 0) == id }

    /** The alarm goes off: its broadcast reaches the manifest's receiver; answers what was posted. */
    private fun fire(alarm: ScheduledAlarm): Notification? {
        // Clearing first lets singleOrNull see only what this alarm posts; null then means nothing
        // was posted, or more than one notification was.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        alarm.operation!!.send()
        idle()
        return notifications.allNotifications.singleOrNull()
    }

    /** Taps the notification: the splash it opens routes the signed-in user to Main, which is answered. */
    private fun tap(notification: Notification): MainActivity {
        val intent = shadowOf(notification.contentIntent).savedIntent
        assertEquals(SplashScreenActivity::class.java.name, intent.component!!.className)
        // With onboarding marked finished, the splash is expected to route to Main rather than to
        // the intro.
        SharedPrefsManager().onboarding.setOnboardingFinished(true)
        val main = startedBy { Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup() }
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        // Main is built from the intent the splash started, then idled so its startup work runs.
        return Robolectric.buildActivity(MainActivity::class.java, main).setup().get().also { idle() }
    }

    /**
     * Collects the class names of all started intents, stopping at the first null.
     */
    private fun started() = generateSequence { nextStarted() }.map { it.component!!.className }.toList()

    @Test
    fun dailyRemindersAreSetAtStartAndOpenAddFood() {
        val daily = alarmsFor(80803)
        // Three repeating alarms, compared as sorted local times so the order of the list does not
        // matter.
        assertEquals(listOf("08:30", "13:00", "18:30"), daily.map { DateTime(it.triggerAtTime).toString("HH:mm") }.sorted())
        assertTrue(daily.all { it.interval == DateUtils.DAY_IN_MILLIS })

        val notification = fire(daily[0])!!
        assertEquals(app.getString(R.string.log_your_food), notification.extras.getString(Notification.EXTRA_TITLE))
        // The notification text is the content carried in the alarm's own intent.
        assertEquals(shadowOf(daily[0].operation).savedIntent.getStringExtra("daily-notif-content"), notification.extras.getString(Notification.EXTRA_TEXT))
        // the quick-add dialog (few foods logged yet, so not the history screen)
        assertNotNull(tap(notification).supportFragmentManager.findFragmentByTag("addFoodDialog"))
    }

    @Test
    fun dailyReminderIsSkippedWhenSwitchedOffOrAfterARecentMeal() {
        val alarm = alarmsFor(80803)[0]
        // With reminders switched off, firing the alarm posts nothing.
        UserConfig().setDailyNotificationsEnabled(false)
        assertNull(fire(alarm))
        UserConfig().setDailyNotificationsEnabled(true)

        LoggedFoodCache.clearLocal() // (a static cache: Main of another test may have filled it)
        // A meal logged 50 minutes ago suppresses the reminder and one logged 70 minutes ago does
        // not, so the cut-off lies between those two times.
        LoggedFoodCache.put("Soup", DateTime.now().minusMinutes(50).millis)
        LoggedFoodCache.saveLocal()
        assertNull(fire(alarm))
        LoggedFoodCache.put("Soup", DateTime.now().minusMinutes(70).millis)
        LoggedFoodCache.saveLocal()
        assertEquals(app.getString(R.string.log_your_food), fire(alarm)!!.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun addMoodReminderFollowsAMealBy90MinutesAndOpensAddHealth() {
        val eaten = DateTime.now().minusMinutes(10)
        // A lunch eaten 10 minutes ago; createFood schedules the add-mood alarm, which is expected
        // 90 minutes after the meal time rather than after now.
        AddFoodViewModel().createFood("pea soup", "", Meal.LUNCH, emptyList(), emptyList(), null, eaten).test().settled().assertComplete()
        val alarm = alarmsFor(80801).single()
        assertEquals(eaten.plusMinutes(90).millis, alarm.triggerAtTime)

        val notification = fire(alarm)!!
        assertEquals(app.getString(R.string.log_your_mood), notification.extras.getString(Notification.EXTRA_TITLE))
        // The food name appears capitalised: pea soup becomes Pea soup.
        assertEquals(app.getString(R.string.notification_food_reminder_content, "Pea soup"), notification.extras.getString(Notification.EXTRA_TEXT))
        tap(notification)
        // started() gathers what Main started after the tap, and AddHealthActivity must be among
        // them.
        assertTrue(AddHealthActivity::class.java.name in started())
    }

    @Test
    fun addMoodReminderAfterADailyOneOpensAddHealthAndNamesEachMeal() {
        // Clears the static cache so that a meal cached by another test does not cause the daily
        // reminder to be skipped.
        LoggedFoodCache.clearLocal()
        // A daily reminder fires first, and the add-mood reminder that follows it must still open
        // AddHealth.
        assertNotNull(fire(alarmsFor(80803)[0]))
        fun log(name: String) = AddFoodViewModel().createFood(name, "", Meal.LUNCH, emptyList(), emptyList(), null, DateTime.now()).test().settled()
        log("pea soup")
        val soup = fire(alarmsFor(80801).single())!!
        assertEquals(app.getString(R.string.notification_food_reminder_content, "Pea soup"), soup.extras.getString(Notification.EXTRA_TEXT))
        tap(soup)
        assertTrue(AddHealthActivity::class.java.name in started())

        SharedPrefsManager().notifications.lastAddMoodNotificationTimestamp = 0 // (hours later)
        log("rice")
        // With the timestamp reset, the next meal gets its own reminder, which names Rice.
        assertEquals(app.getString(R.string.notification_food_reminder_content, "Rice"), fire(alarmsFor(80801).single())!!.extras.getString(Notification.EXTRA_TEXT))
    }

    @Test
    fun addMoodReminderOnlyFollowsRecentMealsAndNotTwiceWithin90Minutes() {
        val scheduler = MoodBitesReminderScheduler()
        val now = DateTime.now()
        fun meal(at: DateTime) = Food(name = "rice", utcCreationTime = at.millis, notes = "", meal = Meal.DINNER, imageUrl = null, ingredients = emptyList(), allergens = emptyList())
        // A meal that is 61 minutes old schedules nothing.
        scheduler.scheduleAddMoodReminder(meal(now.minusMinutes(61)))
        assertTrue(alarmsFor(80801).isEmpty())
        scheduler.scheduleAddMoodReminder(meal(now))
        // A second meal 40 minutes later does not replace the first alarm: the single alarm stays
        // at now plus 90 minutes.
        scheduler.scheduleAddMoodReminder(meal(now.plusMinutes(40)))
        assertEquals(now.plusMinutes(90).millis, alarmsFor(80801).single().triggerAtTime)
    }

    @Test
    fun storyPushesHaveTheirChannelAndUnpaidUsersTheTopic() {
        // The stories channel exists with its localized name and high importance.
        val channel = notifications.notificationChannels.single { it.id == app.getString(R.string.notification_channel_id_stories) }
        assertEquals(app.getString(R.string.notification_channel_name_stories), channel.name)
        assertEquals(NotificationManager.IMPORTANCE_HIGH, channel.importance)
        // the messaging library's queue of topic operations: subscribe to "stories"
        assertEquals("S!stories,", app.getSharedPreferences("com.google.android.gms.appid", 0).getString("topic_operation_queue", null))
    }
}
