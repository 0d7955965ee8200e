/*
 * Exercises the diary tab of MainActivity. It covers which day's logs are listed, the icon and
 * timeline views, the empty-day buttons, a food row's open, edit and delete, the highlighted story
 * card and the day's health editor. Tests sign in, log entries through helpers relative to today,
 * start MainActivity and read the visible text through dashboard. pickDay moves the diary to an
 * earlier day. Started intents are read either from the application shadow or from an activity's
 * own shadow, depending on how the screen started them.
 */
package com.brarora.androidapp.fooddiary.presentation.diary

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.presentation.diary.mood.EditDayHealthsActivity
import com.brarora.androidapp.fooddiary.presentation.fooddetails.FoodDetailsActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.presentation.main.NavigationBarView
import com.brarora.androidapp.fooddiary.presentation.stories.details.StoryDetailsActivity
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.value
import com.brarora.androidapp.fooddiary.closeAddFoodDialog
import com.brarora.androidapp.fooddiary.day
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.logFood
import com.brarora.androidapp.fooddiary.logHealth
import com.brarora.androidapp.fooddiary.nextStarted
import com.brarora.androidapp.fooddiary.passTime
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.startMain
import com.brarora.androidapp.fooddiary.tap
import com.brarora.androidapp.fooddiary.texts
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The diary tab of MainActivity, started from the splash screen after sign-in. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class DiaryTest {

    private val app = shadowOf(RuntimeEnvironment.getApplication())

    private fun MainActivity.dashboard() = texts(findViewById(R.id.llContent))

    /**
     * Opens the date strip, then taps the holder at position 7 - daysAgo: daysAgo 0 is position 7,
     * 1 is position 6, 2 is position 5. The passTime calls let a second pass between steps. The
     * holder must exist when it is looked up, or !! throws.
     */
    private fun MainActivity.pickDay(daysAgo: Int) {
        tap(findViewById<View>(R.id.llDate))
        passTime(1000)
        tap(findViewById<RecyclerView>(R.id.rvCalendar).findViewHolderForAdapterPosition(7 - daysAgo)!!.itemView)
        passTime(1000)
    }

    @Test
    fun diaryShowsOnlyTheChosenDaysLogs() {
        val uid = signIn()
        // logs at the edges of the days
        logFood(uid, "porridge", day(0, 0), allergen = "gluten")
        logHealth(uid, day(0, 9), "bloating")
        // One minute before today's midnight, so the pizza belongs to yesterday and must not show
        // today.
        logFood(uid, "pizza", day(0, 0).minusMinutes(1))
        val main = startMain()
        idle { "Porridge" in main.dashboard() }
        assertTrue(main.dashboard().containsAll(listOf("Breakfast", "Porridge", "gluten", "bloating", "1 day streak!")))
        assertFalse("Pizza" in main.dashboard())
        // foods as icons; the choice is kept for other days
        tap((main.findViewById<ViewGroup>(R.id.viewTypeToggle).findViewById<ViewGroup>(R.id.llRoot)).getChildAt(1))
        // In icon mode the foodCard view is absent while the food's name text stays. The later
        // check on yesterday expects the same, proving the choice carries over.
        idle("icons") { main.findViewById<View>(R.id.llContent).findViewById<View>(R.id.foodCard) == null && "Porridge" in main.dashboard() }

        // Yesterday must show only the pizza. Today's porridge, its allergen and the health must
        // all be gone.
        main.pickDay(1)
        idle { "Pizza" in main.dashboard() }
        assertEquals("Yesterday", main.findViewById<android.widget.TextView>(R.id.tvDayName).text)
        assertFalse(main.dashboard().any { it in listOf("Porridge", "gluten", "bloating") })
        assertNull(main.findViewById<View>(R.id.llContent).findViewById<View>(R.id.foodCard))
        // timeline view (RC isDiaryTimelineEnabled)
        tap(main.findViewById<View>(R.id.sectionSelector).findViewById<ViewGroup>(R.id.llRoot).getChildAt(1))
        // The second section switches to rvTimeline, which must list the pizza while rvDashboard
        // is hidden.
        idle("timeline") { "Pizza" in texts(main.findViewById(R.id.rvTimeline)) }
        assertFalse(main.findViewById<View>(R.id.rvDashboard).isShown)

        // an empty day offers add food / add mood for that day
        main.pickDay(2)
        // Two days ago has no logs, so the no-data view holding the add buttons is shown.
        idle { main.findViewById<View>(R.id.llNoData).isShown }
        val noData = main.findViewById<View>(R.id.noData)
        tap(noData.findViewById<View>(R.id.btAddFood))
        closeAddFoodDialog(main)
        tap(noData.findViewById<View>(R.id.btAddMood))
        // Add mood is started for result from MainActivity, so its intent is read from the
        // activity's shadow, not the application's. Its date extra, cut to midnight, must equal
        // two days ago.
        val addMood = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(AddHealthActivity::class.java.name, addMood.component!!.className)
        assertEquals(day(2, 0), DateTime(addMood.getLongExtra("date-extra", 0)).withTimeAtStartOfDay())
    }

    @Test
    fun loggedFoodOpensEditsAndDeletes() {
        val uid = signIn()
        val food = logFood(uid, "apple", day(0, 10))
        val main = startMain()
        idle { "Apple" in main.dashboard() }
        // The edit and delete buttons are found under the food card's parent, the row that holds
        // all three.
        val row = main.findViewById<View>(R.id.foodCard).parent as View

        tap(row.findViewById<View>(R.id.foodCard))
        assertEquals(FoodDetailsActivity::class.java.name, nextStarted()?.component?.className)
        tap(row.findViewById<View>(R.id.edit))
        val edit = shadowOf(main).nextStartedActivity
        assertEquals(AddFoodActivity::class.java.name, edit.component!!.className)
        assertEquals(food.uuid, edit.getParcelableExtra<Food>("food-extra")!!.uuid)

        tap(row.findViewById<View>(R.id.delete))
        // Deleting must empty the stored foods, not only the list shown.
        idle("U/foods empty") { DefaultUserFoodRepository(uid).getAllOnce().test().value().isEmpty() }
        idle("list without the food") { "Apple" !in main.dashboard() }
    }

    @Test
    fun highlightedStoryOpensInTheStoriesTab() {
        signIn()
        // the card shows once the guided tour is completed
        SharedPrefsManager.putBoolean("CoreLoopSpotlightController flow completed", true)
        val main = startMain()
        val card = main.findViewById<View>(R.id.highlightedStory)
        idle { "Spotting patterns in your week" in texts(card) }
        tap(card.findViewById<View>(R.id.root))
        // performClick bypasses the tap helper. The closing null check proves that only one
        // StoryDetailsActivity was started.
        card.findViewById<View>(R.id.root).performClick() // a quick second tap is dropped
        idle { app.peekNextStartedActivity() != null }
        // Opening the story also moves the navigation bar to the Stories tab.
        assertEquals(NavigationBarView.SelectedButton.STORIES, main.findViewById<NavigationBarView>(R.id.navigationBar).selection)
        val story = app.nextStartedActivity
        assertEquals(StoryDetailsActivity::class.java.name, story.component!!.className)
        idle()
        assertNull(app.nextStartedActivity)
    }

    @Test
    fun dayHealthsAreListedForEditing() {
        val uid = signIn()
        val health = logHealth(uid, day(0, 9), "headache")
        logHealth(uid, day(1, 9), "cramps")
        val main = startMain()
        idle { "headache" in main.dashboard() }
        tap(main.findViewById<View>(R.id.llContent).findViewById<View>(R.id.btEdit))
        val intent = app.nextStartedActivity
        assertEquals(EditDayHealthsActivity::class.java.name, intent.component!!.className)

        val edit = Robolectric.buildActivity(EditDayHealthsActivity::class.java, intent).setup().get()
        val list = edit.findViewById<RecyclerView>(R.id.rvMoods)
        // Only today's headache is listed. The cramps logged yesterday must not appear, hence the
        // count of 1.
        idle { list.adapter!!.itemCount > 0 }
        assertEquals(1, list.adapter!!.itemCount)
        tap(list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.btEdit))
        // Editing a health starts AddHealthActivity for result, carrying the same health under
        // "mood-extra".
        val addHealth = shadowOf(edit).nextStartedActivityForResult.intent
        assertEquals(AddHealthActivity::class.java.name, addHealth.component!!.className)
        assertEquals(health.uuid, addHealth.getParcelableExtra<Health>("mood-extra")!!.uuid)
    }

}
