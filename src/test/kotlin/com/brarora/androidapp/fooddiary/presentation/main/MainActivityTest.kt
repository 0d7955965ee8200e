/*
 * Exercises MainActivity after signIn and startMain. It checks the startup effects: caches written
 * to named shared preferences, the admin flag copied from the database, the default tracked
 * wellbeing metrics, and the trial paywall for a free user. It also checks tab navigation and back
 * handling, deep-link destinations, the quick-add menu, the force-update store links and the
 * spotlight tour. The private helpers read state the shell leaves behind: the navigation host's
 * primary fragment, cached entries in preferences, TapTargetView children of the decor view, and
 * one boolean per tour step. Many checks wait on a condition with idle, because the result only
 * appears after the tap or start.
 */
package com.brarora.androidapp.fooddiary.presentation.main

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.TrackedWellbeingMetricsCache
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserSafeFoodRepository
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.NutriScore
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.presentation.calendar.CalendarFragment
import com.brarora.androidapp.fooddiary.presentation.diary.DiaryFragment
import com.brarora.androidapp.fooddiary.presentation.paywall.TrialPayWallActivity
import com.brarora.androidapp.fooddiary.presentation.stories.StoriesFragment
import com.brarora.androidapp.fooddiary.presentation.trends.TrendsFragment
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.value
import com.brarora.androidapp.fooddiary.closeAddFoodDialog
import com.brarora.androidapp.fooddiary.day
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.logFood
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.startMain
import com.brarora.androidapp.fooddiary.startedByMain
import com.brarora.androidapp.fooddiary.tap
import com.getkeepsafe.taptargetview.TapTargetView
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The main shell, started from the splash screen after sign-in. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * The visible tab is the primary navigation fragment inside the NavHostFragment in
     * R.id.content, not a fragment of the activity's own manager.
     */
    private fun MainActivity.current() =
        (supportFragmentManager.findFragmentById(R.id.content) as NavHostFragment).childFragmentManager.primaryNavigationFragment

    /**
     * Reads the "entries" string of the named preferences file. A missing value becomes "", so the
     * containment checks fail instead of throwing.
     */
    private fun saved(cache: String) = app.getSharedPreferences(cache, 0).getString("entries", "").orEmpty()

    /**
     * Counts only direct children of the root that are TapTargetView instances; views nested
     * deeper are not counted.
     */
    private fun spotlights(root: View) = (root as ViewGroup).let { g -> (0 until g.childCount).count { g.getChildAt(it) is TapTargetView } }

    /**
     * Tour progress is stored as one boolean per step, keyed "CoreLoopSpotlightController "
     * followed by the step name.
     */
    private fun tourStep(step: String) = SharedPrefsManager.getBoolean("CoreLoopSpotlightController $step")

    /** Quick add -> Add mood; AddHealthActivity ends with its "logged" result 12. */
    private fun logHealthThroughQuickAdd(main: MainActivity) {
        tap(main.findViewById(R.id.btAdd))
        tap(main.findViewById<View>(R.id.llAddButtons).findViewById(R.id.btAddMood))
        // A result can only be delivered after the activity has asked for it, so the wait for the
        // for-result request comes before receiveResult.
        idle { shadowOf(main).peekNextStartedActivityForResult() != null }
        // nextStartedActivityForResult removes the request from the queue, so a later peek sees
        // only newer requests.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivityForResult.intent, 12, null)
    }

    @Test
    fun shellRestoresBillingSyncsTheUserAndOpensTabs() {
        val uid = signIn()
        // Written before startMain so the shell can read it at startup; it is checked through the
        // isAdmin preference below.
        FirebaseDatabase.getInstance().getReference("users/$uid/isAdmin").setValue(true)
        logFood(uid, "kumquat", day(0, 8))
        // The safe food is inserted and settled before the shell starts, so it can reach
        // safeFoodCache.
        DefaultUserSafeFoodRepository(uid).insert(FoodTemplate("Quince", "", "", NutriScore.UNKNOWN, listOf(), listOf(), listOf()))
            .test().settled().assertComplete()
        val main = startMain()

        // Passes only when all three caches hold their item at once. Kumquat and Quince come from
        // the data set up above; this test writes no porridge itself.
        idle("caches saved") { "Kumquat" in saved("loggedFoodCache") && "Quince" in saved("safeFoodCache") && "porridge" in saved("imageUrlCache") }
        assertTrue(SharedPrefsManager.getBoolean("isAdmin"))
        // assertEquals on lists also checks order, so the default selection must be exactly mood,
        // energy, digestion.
        assertEquals(listOf(WellbeingMetricType.MOOD, WellbeingMetricType.ENERGY, WellbeingMetricType.DIGESTION), TrackedWellbeingMetricsCache.getSelection())
        assertFalse(main.findViewById<View>(R.id.forceUpdate).isShown)
        // the first open asks a free user to try premium
        assertEquals(listOf(TrialPayWallActivity::class.java.name), startedByMain.map { it.component!!.className })

        assertTrue(main.current() is DiaryFragment)
        // Each pair is a tab button and the fragment class it must show. The last pair returns to
        // the diary, so the back checks below start from the diary.
        for ((button, fragment) in listOf(R.id.btStories to StoriesFragment::class, R.id.btCalendar to CalendarFragment::class,
                R.id.btTrends to TrendsFragment::class, R.id.btDiary to DiaryFragment::class)) {
            tap(main.findViewById(button))
            idle("$fragment") { fragment.isInstance(main.current()) }
        }
        // back from another tab returns to the diary, back from the diary closes
        tap(main.findViewById(R.id.btTrends))
        // Back from Trends goes to the diary. The second back, from the diary, finishes the
        // activity.
        main.onBackPressed()
        idle { main.current() is DiaryFragment }
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }

    @Test
    fun openedWithADestinationGoesThere() {
        signIn()
        val main = startMain("destination" to "stories", "uuid" to "story-001")
        // The story screen may be started from the activity or from the application, so the wait
        // accepts either.
        idle { startedByMain.any { it.hasExtra("story-extra") } || shadowOf(app).peekNextStartedActivity() != null }
        assertTrue(main.current() is StoriesFragment)
        // Joins both sources and takes the first intent with the story extra; first throws if
        // neither has it.
        val story = (startedByMain + listOfNotNull(shadowOf(app).nextStartedActivity)).first { it.hasExtra("story-extra") }
        assertEquals("story-001", story.getParcelableExtra<PublishedStory>("story-extra")!!.uuid)

        // A second shell opened with another destination. Its first started activity must be
        // AddHealthActivity.
        startMain("destination" to "addMood")
        assertEquals(AddHealthActivity::class.java.name, startedByMain.first().component!!.className)
    }

    @Test
    fun quickAddMenuOpensAddFoodAndAddMood() {
        signIn()
        val main = startMain()
        val menu = main.findViewById<View>(R.id.llAddButtons)
        tap(main.findViewById(R.id.btAdd))
        idle { menu.isShown }
        // The reveal container shows together with the quick-add menu.
        assertTrue(main.findViewById<View>(R.id.llToReveal).isShown)

        tap(menu.findViewById(R.id.btAddFood))
        closeAddFoodDialog(main)
        // Closing the add-food dialog must also hide the menu before it is opened again.
        idle { !menu.isShown }

        tap(main.findViewById(R.id.btAdd))
        idle { menu.isShown }
        tap(menu.findViewById(R.id.btAddMood))
        // Add mood starts for a result, so the activity's for-result queue is read, not the
        // application's started list.
        idle { shadowOf(main).peekNextStartedActivityForResult() != null }
        assertEquals(AddHealthActivity::class.java.name, shadowOf(main).nextStartedActivityForResult.intent.component!!.className)
    }

    @Test
    fun forceUpdateButtonOpensTheStorePage() {
        signIn()
        val main = startMain()
        // the RC default (113) asks for no update
        assertFalse(main.findViewById<View>(R.id.forceUpdate).isShown)
        // The update button is tapped even though the banner is hidden, so only its link handling
        // is tested here.
        val update = main.findViewById<View>(R.id.forceUpdate).findViewById<View>(R.id.btUpdate)
        tap(update)
        // With no activity check, the market URI for this package is recorded as started.
        assertEquals("market://details?id=${app.packageName}", shadowOf(app).nextStartedActivity.dataString)

        // without a store app: the web store page
        shadowOf(app).checkActivities(true)
        // Once checkActivities is on, starting an intent that nothing resolves fails, so the only
        // launch that can succeed on the second tap is this web details URL.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${app.packageName}"))
        // Registers a browser activity for exactly this web intent, so it resolves and the market
        // one does not.
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "Browser" } })
        tap(update)
        assertEquals(web.dataString, shadowOf(app).nextStartedActivity.dataString)
    }

    @Test
    fun coreLoopTourAdvancesStepByStep() {
        val uid = signIn()
        val main = startMain()
        val decor = main.window.decorView
        assertTrue(tourStep("first open"))
        // Exactly one spotlight shows on first open, alongside the first-open step flag.
        assertEquals(1, spotlights(decor))

        // a health logged before any food does not advance the tour
        logHealthThroughQuickAdd(main)
        // A health log before any food leaves the mood step unset.
        assertFalse(tourStep("first mood added"))

        tap(main.findViewById(R.id.btAdd))
        tap(main.findViewById<View>(R.id.llAddButtons).findViewById(R.id.btAddFood))
        idle { main.supportFragmentManager.findFragmentByTag("addFoodDialog") != null }
        // The add-food dialog is found by its fragment tag; its result list fills asynchronously.
        val dialog = main.supportFragmentManager.findFragmentByTag("addFoodDialog") as DialogFragment
        val results = dialog.requireView().findViewById<RecyclerView>(R.id.rvResults)
        idle { results.childCount > 0 }
        // Tapping the add button of the first result row logs that food for the user.
        tap(results.getChildAt(0).findViewById(R.id.btAdd))
        // Waits until the user's food repository returns at least one entry before checking the
        // step.
        idle { DefaultUserFoodRepository(uid).getAllOnce().test().value().isNotEmpty() }
        assertTrue(tourStep("first food added"))

        logHealthThroughQuickAdd(main)
        assertTrue(tourStep("first mood added"))
        tap(main.findViewById(R.id.btCalendar))
        assertTrue(tourStep("calendar opened"))
        tap(main.findViewById(R.id.btTrends))
        assertTrue(tourStep("trends opened"))
        // One spotlight per step flag set above: first open, food, mood, calendar and trends give
        // 5.
        idle("5 spotlights") { spotlights(decor) == 5 }
    }
}
