/*
 * Checks the Trends tab and both trend details screens against foods and moods inserted through
 * the repositories before each test. Every insert is awaited with test().settled(), so the screens
 * read finished data. openTrends opens the tab, trendsFragment and section walk the nested
 * fragment managers to the section being shown, and pick switches sections through the dropdown.
 * Two helpers add a second toast and a later great mood while a list is on screen, so the tests
 * also check that counts, ratings and order update in place. Free users are checked against the
 * paywall and pro users against every section.
 */
package com.brarora.androidapp.fooddiary.presentation.trends

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.LogRating.BAD
import com.brarora.androidapp.fooddiary.domain.model.LogRating.GOOD
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.MOOD
import com.brarora.androidapp.fooddiary.presentation.common.healthchart.HealthChartView
import com.brarora.androidapp.fooddiary.presentation.fooddetails.FoodDetailsActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.presentation.trends.log.allergen.AllergenTrendsFragment
import com.brarora.androidapp.fooddiary.presentation.trends.log.details.LogTrendsDetailsActivity
import com.brarora.androidapp.fooddiary.presentation.trends.log.food.FoodTrendsFragment
import com.brarora.androidapp.fooddiary.presentation.trends.log.ingredients.IngredientTrendsFragment
import com.brarora.androidapp.fooddiary.presentation.trends.symptom.SymptomTrendsDetailsActivity
import com.brarora.androidapp.fooddiary.presentation.trends.symptom.SymptomTrendsFragment
import com.brarora.androidapp.fooddiary.buy
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.rows
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.startedBy
import com.brarora.androidapp.fooddiary.texts
import com.brarora.androidapp.fooddiary.passTime
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.tap
import com.github.mikephil.charting.charts.LineChart
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Trends from the Trends tab on logs made here (local times in June). Ratings, worked out by hand as
 * GetLogRatingsUseCase weighs them (an entry d days after the log counts d + 1 times):
 * Latte (d0 12:00, d2 09:00): mood 4 (d0 14:00, x1), 2 (d2 12:00, x3), 2 (x1 after the second) -> 12/5 = 2.4;
 * Toast (d1): 2 (x2) -> 2.0; Milk and Lactose (in the first latte only): 10/4 = 2.5; Gluten and Wheat (toast) 2.0.
 * A great mood on d7 13:00 (over a week after the first latte) puts Toast (39/9) above Latte (42/11), Wheat above Milk
 * and Gluten above Lactose.
 */
@RunWith(RobolectricTestRunner::class)
class TrendsTest {

    /**
     * All times derive from d0; at replaces the hour and keeps minutes at zero, so at(2, 9) is
     * 09:00 two days later.
     */
    private val d0 = DateTime(2024, 6, 10, 12, 0)
    private fun at(day: Int, hour: Int) = d0.plusDays(day).withHourOfDay(hour).millis
    /**
     * The bloating at d2 12:00 is the only symptom, logged together with the BAD mood entry.
     */
    private val bloating = Symptom("Bloating", BAD, at(2, 12))
    private val latte = Food(name = "Latte", utcCreationTime = at(0, 12), notes = "", meal = Meal.BREAKFAST, imageUrl = null,
        ingredients = listOf(Ingredient("Milk", at(0, 12), emptyList())), allergens = listOf(Allergen("Lactose", at(0, 12))))

    /**
     * The toast's ingredient and allergen carry their own time at(1, 12), and copies made with
     * copy() keep that time.
     */
    private val toast = Food(name = "Toast", utcCreationTime = at(1, 12), notes = "", meal = Meal.LUNCH, imageUrl = null,
        ingredients = listOf(Ingredient("Wheat", at(1, 12), emptyList())), allergens = listOf(Allergen("Gluten", at(1, 12))))

    private lateinit var uid: String

    /** Another toast an hour after the first: counts change, ratings and order stay. */
    private fun logSecondToast() = DefaultUserFoodRepository(uid).insert(toast.copy(uuid = "toast-2", utcCreationTime = at(1, 13))).test().settled()

    /**
     * d7 13:00 is 7 days 1 h after the first latte, 5 days 4 h after the second latte and 6 days 1
     * h after the first toast.
     */
    private fun logGreatMood() = DefaultUserHealthRepository(uid).insert(health(at(7, 13), LogRating.GREAT)).test().settled()

    @Before
    fun logFoodsAndMoods() {
        uid = signIn()
        val foods = DefaultUserFoodRepository(uid)
        // The second latte has no ingredients or allergens, so Milk and Lactose come from the
        // first latte alone.
        listOf(latte, latte.copy(uuid = "latte-2", utcCreationTime = at(2, 9), ingredients = emptyList(), allergens = emptyList()), toast
        ).forEach { foods.insert(it).test().settled() }
        val healths = DefaultUserHealthRepository(uid)
        // This GOOD mood at d0 14:00 comes before the toast, so it rates only the first latte.
        healths.insert(health(at(0, 14), GOOD)).test().settled()
        healths.insert(health(at(2, 12), BAD, bloating)).test().settled()
    }

    private fun health(time: Long, mood: LogRating, vararg symptoms: Symptom) =
        Health(utcCreationTime = time, notes = "", symptoms = symptoms.toList(), wellbeing = Wellbeing(listOf(WellbeingMetric(MOOD, mood))))

    private fun openTrends(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        tap(main.findViewById(R.id.btTrends))
        return main
    }

    private fun Fragment.list(id: Int) = requireView().findViewById<RecyclerView>(id)

    /**
     * Two levels of primaryNavigationFragment lead from the activity to TrendsFragment; the cast
     * throws if another screen is primary.
     */
    private fun MainActivity.trendsFragment() =
        supportFragmentManager.primaryNavigationFragment!!.childFragmentManager.primaryNavigationFragment as TrendsFragment

    /**
     * The content container's own primary child fragment is the section currently shown.
     */
    private fun TrendsFragment.shownSection() = childFragmentManager.findFragmentById(R.id.content)!!.childFragmentManager.primaryNavigationFragment

    private inline fun <reified F : Fragment> TrendsFragment.section(): F {
        // Waits, with a message naming the type, until that section is shown, so the cast that
        // follows cannot fail.
        idle("${F::class.java.simpleName} shown") { shownSection() is F }
        return shownSection() as F
    }

    private fun TrendsFragment.pick(index: Int) {
        tap(requireView().findViewById(R.id.dropdown))
        // The dropdown's rows appear later, so the tap waits until the row at index exists.
        idle { requireView().findViewById<RecyclerView>(R.id.rvSections).rows().size > index }
        tap(requireView().findViewById<RecyclerView>(R.id.rvSections).rows()[index])
    }

    @Test
    fun foodTrendsListFoodsByRatingAndOpenTheirDetails() {
        val main = openTrends()
        val trends = main.trendsFragment()
        assertEquals("Foods", trends.requireView().findViewById<TextView>(R.id.tvSection).text.toString())

        val food = trends.section<FoodTrendsFragment>().list(R.id.rvLogs)
        assertEquals(listOf("Latte", "Toast"), food.texts(R.id.tvName))
        assertEquals(listOf("2.4", "2.0"), food.texts(R.id.tvRating))
        logSecondToast()
        // Both foods now have two logs, while their ratings and order stay the same.
        idle("new count shown") { food.texts(R.id.tvLogCount) == listOf("Logged 2 times", "Logged 2 times") }
        logGreatMood() // while the list is shown
        // The great mood moves Toast above Latte while the list stays on screen.
        idle { food.texts(R.id.tvName) == listOf("Toast", "Latte") }
        assertEquals(listOf("Toast", "Latte"), food.texts(R.id.tvName))
        // the rows that moved show their new ratings: Toast (39 + 37) / (9 + 8), the second toast's bad mood being x1
        assertEquals(listOf("4.5", "3.8"), food.texts(R.id.tvRating))

        // a long tap opens only the food's details
        val card = food.rows()[1].findViewById<View>(R.id.cvIcon)
        // A down event, 1000 ms of passed time and then an up event at the same point make a long
        // press on the card, which must start FoodDetailsActivity.
        assertEquals(FoodDetailsActivity::class.java.name, startedBy {
            val down = SystemClock.uptimeMillis()
            card.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
            passTime(1000)
            card.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1f, 1f, 0))
        }.component!!.className)
        idle()
        // No further activity is started, so the long press did not also count as a tap.
        assertNull(shadowOf(main).nextStartedActivity)
        // A plain tap on the same card opens the trend details instead.
        assertEquals(LogTrendsDetailsActivity::class.java.name,
            startedBy { tap(food.rows()[1].findViewById(R.id.cvIcon)) }.component!!.className)
    }

    @Test
    fun proSectionsSendAFreeUserToThePaywallAndBackToFood() {
        val trends = openTrends().trendsFragment()
        trends.section<FoodTrendsFragment>()

        // Index 2 is a pro section: a free user is sent to the paywall, and the header stays on
        // Foods.
        assertEquals(RegularPayWallActivity::class.java.name, startedBy { trends.pick(2) }.component!!.className)
        assertEquals("Foods", trends.requireView().findViewById<TextView>(R.id.tvSection).text.toString())
        // The Foods section is still the one shown after the paywall starts.
        trends.section<FoodTrendsFragment>()
    }

    @Test
    fun ingredientAllergenAndSymptomTrendsForAProUser() {
        // buy() before opening the tab makes the user pro, so every section opens.
        buy()
        val trends = openTrends().trendsFragment()
        trends.section<FoodTrendsFragment>()

        trends.pick(1)
        val ingredients = trends.section<IngredientTrendsFragment>().list(R.id.rvLogs)
        assertEquals(listOf("Milk", "Wheat"), ingredients.texts(R.id.tvName))
        assertEquals(listOf("2.5", "2.0"), ingredients.texts(R.id.tvRating))
        logSecondToast()
        // The second toast raises Wheat to two logs, while Milk keeps one.
        idle("new count shown") { ingredients.texts(R.id.tvLogCount) == listOf("Logged 1 time", "Logged 2 times") }
        logGreatMood() // while the list is shown
        idle { ingredients.texts(R.id.tvName) == listOf("Wheat", "Milk") }
        assertEquals(listOf("Wheat", "Milk"), ingredients.texts(R.id.tvName))
        // Wheat's 4.3 equals 39/9, the first toast's figure, and Milk stays at 10/4.
        assertEquals(listOf("4.3", "2.5"), ingredients.texts(R.id.tvRating))

        trends.pick(2)
        val allergens = trends.section<AllergenTrendsFragment>().list(R.id.rvLogs)
        assertEquals(listOf("Gluten", "Lactose"), allergens.texts(R.id.tvName))
        // The allergens match the ingredients: Gluten shares Wheat's rating and Lactose shares
        // Milk's.
        assertEquals(listOf("4.3", "2.5"), allergens.texts(R.id.tvRating))
        // GetSymptomCountUseCase: the bloating comes within a week after both
        assertEquals(listOf("1 prediction", "1 prediction"), allergens.texts(R.id.tvPredictionCount))

        // Index 3 is the symptom section.
        trends.pick(3)
        // Bloating: Latte (2 of 3 logged days before it) and Toast (1 of 3) count as associated foods
        val symptoms = trends.section<SymptomTrendsFragment>().list(R.id.rvSymptoms)
        assertEquals(listOf("Bloating"), symptoms.texts(R.id.tvName))
        assertEquals(listOf("2 foods"), symptoms.texts(R.id.tvFoodCount))
        // Tapping the symptom row opens its details.
        assertEquals(SymptomTrendsDetailsActivity::class.java.name, startedBy { tap(symptoms.rows()[0]) }.component!!.className)
    }

    @Test
    fun trendDetailsShowRatingChartDifferencesAndSymptomLikelihoods() {
        // startedBy captures the intent that newInstance starts, and that intent then builds the
        // details activity directly.
        val details = Robolectric.buildActivity(LogTrendsDetailsActivity::class.java,
            startedBy { LogTrendsDetailsActivity.newInstance(latte) }).setup().get()
        // Bloating (d2 12:00) in the week before: days 2 [Latte, Milk], 1 [Toast, Wheat], 0 [Latte] -> 2 of 3
        val symptoms = details.findViewById<RecyclerView>(R.id.rvSymptoms)
        // 67% is 2 of 3 days, rounded.
        assertEquals(listOf("bloating" to "67%"), symptoms.texts(R.id.name).zip(symptoms.texts(R.id.percent)))
        // The same 2.4 as in the list.
        assertEquals("2.4", details.findViewById<TextView>(R.id.rating).text.toString())
        // Day view: the moods 2 h after the first latte and 3 h after the second
        val chart = details.findViewById<HealthChartView>(R.id.moodChart).findViewById<LineChart>(R.id.lineChart)
        // Each entry is (hours after its latte, mood): (2, 4) comes from d0 14:00 and (3, 2) from
        // d2 12:00.
        assertEquals(listOf(2f to 4f, 3f to 2f), chart.data!!.dataSets[0].entries.map { it.x to it.y })
        // Mood trend of the first latte: baseline 4; days 4, 3, 2, then 1 by regression to day 7, weights 7..0 -> -46/84;
        // the second has one entry only (0); mean -23/84
        val bars = details.findViewById<LinearLayout>(R.id.differencesHost)
        // One bar is shown, since mood is the only wellbeing metric the logs contain.
        assertEquals(1, bars.childCount)
        passTime(2000)
        // -23/84 is about -0.274, and scaleX must match it within 0.001 once the time has passed.
        assertEquals(-23f / 84, bars.getChildAt(0).findViewById<View>(R.id.progress).scaleX, 1e-3f)
    }

    @Test
    fun symptomTrendsDetailsGiveLikelihoodsOfTheLogsBeforeTheSymptom() {
        val details = Robolectric.buildActivity(SymptomTrendsDetailsActivity::class.java,
            SymptomTrendsDetailsActivity.newInstance(bloating)).setup().get()
        val logs = details.findViewById<RecyclerView>(R.id.rvLogs)
        // days 2 [Latte, Milk], 1 [Toast, Wheat], 0 [Latte]
        assertEquals(mapOf("Latte" to "67%", "Milk" to "33%", "Toast" to "33%", "Wheat" to "33%"), logs.texts(R.id.tvName).zip(logs.texts(R.id.tvRating)).toMap())
    }
}
