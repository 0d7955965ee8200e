package com.brarora.androidapp.fooddiary

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.LocalStore
import com.android.billingclient.api.Purchase
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginRegisterViewModel
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.google.firebase.FirebaseApp
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.UUID

/**
 * Idles the main looper while work on the Rx io threads (subscriptions, timers) comes back to it: about 0.2 s,
 * or until [until] holds (at most 5 s).
 */
fun idle(until: (() -> Boolean)? = null) {
    repeat(if (until == null) 20 else 500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (until?.invoke() == true) return
        Thread.sleep(10)
    }
    shadowOf(Looper.getMainLooper()).idle()
}

private var lastTap = 0L

/**
 * Taps a second after the last tap (animations end, the shared debounce window is over). The clock starts again with every test, so taps go on from the last
 * one of any test.
 */
fun tap(view: View) {
    val now = SystemClock.elapsedRealtime()
    ShadowSystemClock.advanceBy(Duration.ofMillis(maxOf(now, lastTap) + 1000 - now))
    lastTap = SystemClock.elapsedRealtime()
    shadowOf(Looper.getMainLooper()).idle()
    assertTrue(view.performClick())
    idle()
}

fun <T : View> View.all(type: Class<T>): List<T> = listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
    ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all(type) } } ?: emptyList())

fun View.find(text: String): TextView? = all(TextView::class.java).firstOrNull { it.text.toString() == text }

fun Activity.find(text: String): TextView? = window.decorView.find(text)

fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The stored value at path (maps for nodes), null when nothing is stored. */
fun node(path: String): Any? {
    var value: Any? = null
    FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(object : ValueEventListener {
        override fun onDataChange(snapshot: DataSnapshot) { value = snapshot.value }
        override fun onCancelled(error: DatabaseError) {}
    })
    idle()
    return value
}

/**
 * The shared preferences and the FirebaseApp (with its sign-in store) outlive a test: puts back what these tests
 * change (unpaid, daily notifications on, accounts).
 */
fun resetInstall() {
    FirebaseApp.clearInstancesForTest()
    forgetPurchases()
    SharedPrefsManager.Billing.setIsLifetimePro(false)
    SharedPrefsManager.Billing.setIsSubscribed(false)
    SharedPrefsManager.Notifications.setDailyNotificationsEnabled(true)
}

/**
 * A new install: a FirebaseApp (and so sign-in store) on this test's application with the remote config
 * defaults the splash sets, unpaid, with a registered user; gives its uid.
 */
fun freshUser(name: String = "Ada"): String {
    val app = RuntimeEnvironment.getApplication()
    resetInstall()
    FirebaseApp.initializeApp(app)
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
    LoginRegisterViewModel(app).register(name, "ada@example.com", "correct horse").test().settled().assertComplete()
    return DefaultUserRepository().getCurrentUserUuid()!!
}

/**
 * The user buys [product] (a catalogue id) as a completed billing flow ends: the store owns it from now on (not yet
 * acknowledged), and each connected billing client's purchases listener gets it with OK on the main looper. Given
 * the [paywall] the app started, that paywall is opened first, as the user buys on it. Only this test code makes
 * the billing stand-in answer paid.
 */
fun buy(paywall: Intent? = null, product: String = "food_diary_premium") {
    if (paywall != null) Robolectric.buildActivity(RegularPayWallActivity::class.java, paywall).setup()
    idle()
    require(product in LocalStore.catalogue) { "Unknown product $product" }
    val purchase = Purchase(listOf(product), Purchase.PurchaseState.PURCHASED, false, UUID.randomUUID().toString())
    synchronized(LocalStore) { LocalStore.owned.add(purchase) }
    LocalStore.purchasesListeners().forEach { listener ->
        Handler(Looper.getMainLooper()).post { listener.onPurchasesUpdated(BillingResult(BillingClient.BillingResponseCode.OK), listOf(purchase)) }
    }
    idle()
}

/** The store forgets every purchase: the user is unpaid again from the app's next restore on. */
fun forgetPurchases() = synchronized(LocalStore) { LocalStore.owned.clear() }
