package com.brarora.androidapp.fooddiary.presentation.main

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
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
import com.brarora.androidapp.fooddiary.presentation.intro.splashscreen.SplashScreenActivity
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.google.firebase.auth.FirebaseAuth
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

/** Test kit for the main shell, diary and calendar tests: sign-in, logs written through the app's repositories, view look-ups. */

/** Idles the main looper until [done] holds (work on Rx io / computation threads included), for at most about 5 s. */
fun idleUntil(what: String = "awaited state", done: () -> Boolean) {
    repeat(250) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return
        Thread.sleep(20)
    }
    throw AssertionError("not reached: $what")
}

/** Waits for the AddFoodDialog that [activity] shows, then closes it (the dialog is one shared instance). */
fun closeAddFoodDialog(activity: FragmentActivity) {
    idleUntil("AddFoodDialog") { activity.supportFragmentManager.findFragmentByTag("addFoodDialog") != null }
    (activity.supportFragmentManager.findFragmentByTag("addFoodDialog") as DialogFragment).dismiss()
}

/**
 * Robolectric gives each test a new Application but keeps static state: SharedPrefsManager opens its preferences once
 * (lazily, in a static) and would go on using the first test's file, beside doOnce, which reads the current one; and
 * mvpkit's debounce keeps the time of the last debounced tap, while Robolectric's clock restarts with each test.
 */
private fun forgetEarlierTests() {
    forgetLastTap()
    val lazy = SharedPrefsManager::class.java.getDeclaredField("sharedPrefs\$delegate").apply { isAccessible = true }.get(null)
    lazy.javaClass.getDeclaredField("_value").apply { isAccessible = true }
        .set(lazy, RuntimeEnvironment.getApplication().getSharedPreferences("moodbites-shared-prefs", Context.MODE_PRIVATE))
}

/** Signs in as a guest and returns the uid. */
fun signIn(): String {
    forgetEarlierTests()
    FirebaseAuth.getInstance().signInAnonymously()
    idleUntil { FirebaseAuth.getInstance().currentUser != null }
    return FirebaseAuth.getInstance().currentUser!!.uid
}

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
    idleUntil { shadowOf(splash).nextStartedActivity?.also { next = it } != null }
    shadowOf(splash).nextStartedActivityForResult
    assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
    idleUntil { main.initialised }
    startedByMain = generateSequence { shadowOf(main).nextStartedActivity }.toList()
    while (shadowOf(main).nextStartedActivityForResult != null) Unit
    return main
}

/** The activities the last [startMain] saw MainActivity start while opening (taken off Robolectric's lists). */
var startedByMain = listOf<Intent>()

private fun forgetLastTap() =
    Class.forName("com.brarora.mvpkit.core.util.tools.UtilsKt").getDeclaredField("lastDebounceTimes").apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }

/** A user's tap, well after any earlier one (outside mvpkit's 500 ms debounce window). */
fun tap(view: View) {
    forgetLastTap()
    ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
    view.performClick()
}

/** Texts of the shown TextViews under [view]. */
fun texts(view: View): List<String> = when {
    view.visibility != View.VISIBLE -> listOf()
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    view is TextView -> listOf(view.text.toString())
    else -> listOf()
}
