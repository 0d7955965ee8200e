/*
 * Covers the regular and trial paywall activities and the billing paths around them, with every
 * test signed in as Ada. regular() opens the regular wall and waits for three plan rows, which the
 * tests treat as the wall being ready. Purchases are made with buy and removed with
 * forgetPurchases, and pro status is read through PayWallUtils.isPro. The aggressive-billing test
 * starts LoginActivity over and over and reads the startup flag and tick kept in
 * SharedPrefsManager.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.QueryPurchasesParams
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.buy
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.find
import com.brarora.androidapp.fooddiary.forgetPurchases
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.nextStarted
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodViewModel
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginActivity
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.tap
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.brarora.androidapp.fooddiary.signIn
import org.joda.time.DateTime
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The regular and trial paywalls on the billing stand-in: plans, subscribe, purchases and their restore. */
@RunWith(RobolectricTestRunner::class)
class PayWallTest {

    /**
     * Runs before each test, so every paywall and login sees a signed-in user.
     */
    @Before
    fun signedIn() {
        signIn("Ada")
    }

    /**
     * newInstance("test") supplies the wall's intent. setup runs the lifecycle through resume,
     * then the wait for three rows makes getChildAt(2) below a valid index.
     */
    private fun regular(): RegularPayWallActivity =
        Robolectric.buildActivity(RegularPayWallActivity::class.java, RegularPayWallActivity.newInstance("test")).setup().get()
            .also { wall -> idle { wall.findViewById<RecyclerView>(R.id.rvPlans).childCount == 3 } }

    @Test
    fun regularPayWallShowsThePlansAndSubscribeEndsUnpaid() {
        val wall = regular()

        // The label is the failure message, so a missing price names itself.
        listOf("$3.99", "$29.99", "Save 37%", "$59.99").forEach { assertNotNull(it, wall.window.decorView.find(it)) }
        assertNotNull(wall.window.decorView.find(wall.getString(R.string.faq_title_1)))
        assertNotNull(wall.window.decorView.find("Export your diary as a PDF to share with your doctor or dietitian."))
        // Counts adapter items, not laid-out rows, so testimonials off screen still count toward
        // the 7.
        assertEquals(7, wall.findViewById<RecyclerView>(R.id.rvTestimonials).adapter!!.itemCount)

        // lifetime, then subscribe: the stand-in's billing flow ends cancelled
        tap(wall.findViewById<RecyclerView>(R.id.rvPlans).getChildAt(2))
        // The tap targets the library root view inside the subscribe button's layout. After the
        // flow ends cancelled, the wall stays open and the user stays unpaid.
        tap(wall.findViewById<View>(R.id.btSubscribe).findViewById(com.brarora.mvpkit.R.id.root))
        assertFalse(wall.isFinishing)
        assertFalse(PayWallUtils.isPro())
    }

    @Test
    fun subscribeButtonReadsAWordBeforeAPlanIsTapped() {
        val wall = regular()
        // Before any plan is tapped, the button shows the free-trial label.
        assertNotNull(wall.findViewById<View>(R.id.btSubscribe).find(wall.getString(R.string.paywall_free_trial_button)))
    }

    @Test
    fun aggressiveBillingShowsTheTrialPayWallFirstThenEveryNthTime() {
        // With the startup flag false, the next LoginActivity start opens the trial wall with
        // source aggressiveBilling.
        SharedPrefsManager.putBoolean("aggressive_billing_startup", false)
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        val trial = nextStarted()!!
        assertEquals(TrialPayWallActivity::class.java.name, trial.component!!.className)
        assertEquals("aggressiveBilling", trial.getStringExtra("source-extra"))

        // the tick counts up to the remote count (500) before the next one
        SharedPrefsManager.putInt("aggressive_billing_tick", 498)
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertNull(nextStarted())
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertNull(nextStarted())
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertEquals(TrialPayWallActivity::class.java.name, nextStarted()!!.component!!.className)

        // Reuses the first trial intent, so this wall carries the aggressiveBilling source.
        val wall = Robolectric.buildActivity(TrialPayWallActivity::class.java, trial).setup().get()
        idle { wall.findViewById<View>(R.id.tvPriceDescription).visibility == View.VISIBLE }
        // The third trial details title, formatted with 7.
        assertNotNull(wall.window.decorView.find(wall.getString(R.string.paywall_trial_details_title_3, 7)))
        tap(wall.window.decorView.find("Start free trial")!!)
        assertFalse(wall.isFinishing)
        assertFalse(PayWallUtils.isPro())
    }

    @Test
    fun buyingTheTrialSetsTheDay5ReminderWhichPostsTheTrialNotification() {
        val wall = Robolectric.buildActivity(TrialPayWallActivity::class.java, TrialPayWallActivity.newInstance("test")).setup().get()
        // Buying the yearly trial product finishes the wall.
        buy(product = "food_diary_subscription_year_trial")
        idle { wall.isFinishing }
        // a meal logged afterwards sets its mood reminder beside it
        AddFoodViewModel().createFood("rice", "", Meal.LUNCH, emptyList(), emptyList(), null, DateTime.now()).test().settled()

        // The reminder is picked out by its notification-id extra. single fails if none or more
        // than one alarm carries that id, so the meal's mood reminder set above must use another
        // id.
        val alarm = shadowOf(wall.getSystemService(AlarmManager::class.java)).scheduledAlarms
            .single { shadowOf(it.operation).savedIntent.getIntExtra("notification-id", 0) == 80802 }
        // Within 60,000 ms (one minute) of now plus five days, which absorbs the time the test
        // itself takes.
        assertEquals(DateTime.now().plusDays(5).millis.toDouble(), alarm.triggerAtTime.toDouble(), 60_000.0)
        // Sending the alarm's PendingIntent by hand fires the receiver without moving the clock.
        alarm.operation!!.send()
        idle()
        // single: this must be the only posted notification.
        val posted = shadowOf(wall.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals(wall.getString(R.string.notification_premium_trial_reminder_title), posted.extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun aPurchaseTurnsTheUserProAndARestoreFollowsTheStore() {
        val wall = regular()
        buy(product = "food_diary_subscription")
        idle { wall.isFinishing }

        assertTrue(wall.isFinishing)
        assertTrue(PayWallUtils.isPro())
        // After the purchase, daily notifications are reported as disabled.
        assertFalse(UserConfig().areDailyNotificationsEnabled())
        var acknowledged = false
        // Queries the billing client directly. The callback records whether the one subscription
        // is acknowledged, and the flag is read only after idle.
        BillingClient.newBuilder(wall).build().queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { _, purchases -> acknowledged = purchases.single().isAcknowledged }
        idle()
        assertTrue(acknowledged)

        // a pro user never gets the aggressive paywall
        SharedPrefsManager.putBoolean("aggressive_billing_startup", false)
        // Even with the startup flag reset, a pro user's login starts nothing.
        Robolectric.buildActivity(LoginActivity::class.java).setup()
        assertNull(nextStarted())

        // the subscription is gone from the store: the next paywall restores the user to unpaid and stays open
        forgetPurchases()
        // Opening a new wall after forgetPurchases reverts the user to unpaid, and the wall stays
        // open.
        val next = regular()
        assertFalse(PayWallUtils.isPro())
        assertFalse(next.isFinishing)
    }
}
