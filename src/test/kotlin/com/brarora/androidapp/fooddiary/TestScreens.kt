package com.brarora.androidapp.fooddiary

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.LocalStore
import com.android.billingclient.api.Purchase
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginRegisterViewModel
import com.brarora.androidapp.fooddiary.presentation.intro.splashscreen.SplashScreenActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

/*
 * The helpers every screen test shares, one for each purpose: idling, a user's tap, what views show, started
 * activities, list rows, a new install and sign-in, purchases, and the diary's logs and the main shell's start.
 */

/**
 * Idles the main looper while work on other threads (Rx io / computation, the local servers) comes back to it,
 * without moving the clock: about 0.2 s, or, given [until], until it holds (a condition that throws does not hold
 * yet); fails, naming [what], when it does not hold within about 10 s.
 */
fun idle(what: String = "awaited state", until: (() -> Boolean)? = null) {
    val looper = shadowOf(Looper.getMainLooper())
    if (until == null) {
        repeat(20) { looper.idle(); Thread.sleep(10) }
        looper.idle()
        return
    }
    var failure: Throwable? = null
    repeat(1000) {
        looper.idle()
        if (runCatching(until).onFailure { failure = it }.getOrDefault(false)) return
        Thread.sleep(10)
    }
    throw AssertionError("not reached: $what", failure)
}

/** Lets [millis] of the (fake) clock pass, running on the main looper what comes due: animations, delayed posts. */
fun passTime(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/**
 * mvpkit's debounce keeps the time of each call site's last action in a static, which outlives a test while the
 * clock starts again with each: forgets them all.
 */
private fun forgetEarlierTaps() =
    (Class.forName("com.brarora.mvpkit.core.util.tools.UtilsKt").getDeclaredField("lastDebounceTimes")
        .apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

/** A user's tap, a second on (animations end) and outside every earlier debounce window; then idles. */
fun tap(view: View) {
    forgetEarlierTaps()
    passTime(1000)
    assertTrue("no click listener: $view", view.performClick())
    idle()
}

/** The texts of the shown TextViews under [view] (none under a view that is not VISIBLE). */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> listOf()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> listOf()
}

/** This view and the views under it that are of [type]. */
fun <T : View> View.all(type: Class<T>): List<T> = listOfNotNull(type.takeIf { it.isInstance(this) }?.cast(this)) +
    ((this as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { group.getChildAt(it).all(type) } } ?: emptyList())

/** The first TextView under this view showing [text]. */
fun View.find(text: String): TextView? = all(TextView::class.java).firstOrNull { it.text.toString() == text }

/** The next started activity, taken off Robolectric's list (which holds those started on any context), or null. */
fun nextStarted(): Intent? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity

/** The activity [action] starts, once it is; those started before it are passed over, and earlier taps forgotten. */
fun startedBy(action: () -> Unit): Intent {
    while (nextStarted() != null) Unit
    forgetEarlierTaps()
    action()
    var started: Intent? = null
    idle("an activity started") { nextStarted()?.also { started = it } != null }
    return started!!
}

/** The item views of a list, laid out on a tall phone screen, in adapter order. */
fun RecyclerView.rows(): List<View> {
    measure(0, 0); layout(0, 0, 1080, 5000)
    return (0 until adapter!!.itemCount).mapNotNull { findViewHolderForAdapterPosition(it)?.itemView }
}

/** The texts of the views [id] in a list's rows, once it has some. */
fun RecyclerView.texts(id: Int): List<String> {
    fun shown() = rows().mapNotNull { it.findViewById<TextView>(id)?.text?.toString() }
    idle("texts in the rows") { shown().isNotEmpty() }
    return shown()
}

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
 * Robolectric gives each test a new Application but keeps static state, as the app's one process keeps it on a
 * device: puts back a new install. SharedPrefsManager's preferences (opened once, lazily, in a static) are this
 * test's file, empty (unpaid, daily notifications on, no counts); the store holds no purchases; earlier taps are
 * forgotten; a FirebaseApp, and so the sign-in store and database, on this test's application, with the remote
 * config defaults the splash sets.
 */
fun resetInstall() {
    val app = RuntimeEnvironment.getApplication()
    val prefs = app.getSharedPreferences("moodbites-shared-prefs", Context.MODE_PRIVATE)
    prefs.edit().clear().commit()
    val lazy = SharedPrefsManager::class.java.getDeclaredField("sharedPrefs\$delegate").apply { isAccessible = true }.get(null)
    lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }.set(lazy, prefs)
    forgetPurchases()
    forgetEarlierTaps()
    FirebaseApp.clearInstancesForTest()
    FirebaseApp.initializeApp(app)
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
}

/** A new install ([resetInstall]) signed in as a guest, or as a registered user called [name]; gives the uid. */
fun signIn(name: String? = null): String {
    resetInstall()
    if (name == null) {
        FirebaseAuth.getInstance().signInAnonymously()
        idle("signed in") { FirebaseAuth.getInstance().currentUser != null }
    } else {
        LoginRegisterViewModel(RuntimeEnvironment.getApplication()).register(name, "ada@example.com", "correct horse").test().settled().assertComplete()
    }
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

fun day(daysAgo: Int, hour: Int): DateTime = DateTime.now().withTimeAtStartOfDay().minusDays(daysAgo).plusHours(hour)

fun logFood(uid: String, name: String, time: DateTime, allergen: String? = null, ingredient: String? = null): Food {
    val allergens = listOfNotNull(allergen).map { Allergen(it, time.millis) }
    val ingredients = listOfNotNull(ingredient).map { Ingredient(it, time.millis, listOf()) }
    val food = Food(name = name, utcCreationTime = time.millis, notes = "", meal = Meal.BREAKFAST, imageUrl = null,
        ingredients = ingredients, allergens = allergens)
    DefaultUserFoodRepository(uid).insert(food).test().settled().assertComplete()
    return food
}

fun logHealth(uid: String, time: DateTime, symptom: String): Health {
    val health = Health(utcCreationTime = time.millis, wellbeing = Wellbeing(listOf(WellbeingMetric(WellbeingMetricType.MOOD, LogRating.GOOD))),
        notes = "", symptoms = listOf(Symptom(symptom, LogRating.BAD, time.millis)))
    DefaultUserHealthRepository(uid).insert(health).test().settled().assertComplete()
    return health
}

/** Waits for the AddFoodDialog that [activity] shows, then closes it (the dialog is one shared instance). */
fun closeAddFoodDialog(activity: FragmentActivity) {
    idle("AddFoodDialog") { activity.supportFragmentManager.findFragmentByTag("addFoodDialog") != null }
    (activity.supportFragmentManager.findFragmentByTag("addFoodDialog") as DialogFragment).dismiss()
}

/**
 * Starts the program (onboarding already finished; [extras] as a notification or link gives them) and follows the splash screen to MainActivity; waits until billing
 * has restored (unpaid) and performInit has run.
 */
fun startMain(vararg extras: Pair<String, String>): MainActivity {
    SharedPrefsManager().onboarding.setOnboardingFinished(true)
    val open = Intent(RuntimeEnvironment.getApplication(), SplashScreenActivity::class.java)
    extras.forEach { (key, value) -> open.putExtra(key, value) }
    val splash = Robolectric.buildActivity(SplashScreenActivity::class.java, open).setup().get()
    var next: Intent? = null
    idle { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
    shadowOf(splash).nextStartedActivityForResult
    assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    idle { main.initialised }
    startedByMain = generateSequence { shadowOf(main).nextStartedActivity }.toList()
    while (shadowOf(main).nextStartedActivityForResult != null) Unit
    return main
}

/** The activities the last [startMain] saw MainActivity start while opening (taken off Robolectric's lists). */
var startedByMain = listOf<Intent>()
