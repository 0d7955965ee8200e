/*
 * Launches the splash screen with the daily notification source, then reads the measurement
 * library's local queue database directly until an appOpen event appears. The two network
 * permissions are granted before the launch. The query decodes each queued blob as ISO-8859-1 so
 * its bytes can be searched as text for the event name and the source.
 */
package com.brarora.androidapp.fooddiary.util.analytics

import android.content.Intent
import com.brarora.androidapp.fooddiary.presentation.intro.splashscreen.SplashScreenActivity
import com.brarora.androidapp.fooddiary.idle
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The splash logs the app open through FirebaseAnalyticsManager into the real measurement library. */
@RunWith(RobolectricTestRunner::class)
class FirebaseAnalyticsManagerTest {

    @Test
    fun appOpenFromTheDailyReminderReachesFirebaseAnalytics() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE")
        Robolectric.buildActivity(SplashScreenActivity::class.java, Intent().putExtra("source", "source_daily_notification")).setup()
        // with no bound measurement service the library queues events in its local database
        fun queued() = app.openOrCreateDatabase("google_app_measurement_local.db", 0, null)
            .rawQuery("select entry from messages where type = 0", null)
            .use { c -> generateSequence { if (c.moveToNext()) String(c.getBlob(0), Charsets.ISO_8859_1) else null }.toList() }
        var events = emptyList<String>()
        // queued() is read again on every check of the wait, and its last result is kept for the
        // assertion message.
        idle("appOpen queued") { events = queued(); events.any { "appOpen" in it } }
        // The same queued entry must carry both appOpen and DAILY_NOTIFICATION, which matches the
        // splash's source extra.
        assertTrue(events.toString(), events.any { "appOpen" in it && "DAILY_NOTIFICATION" in it })
    }
}
