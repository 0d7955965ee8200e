/*
 * Drives the Calendar tab and the calendar-day screen, with foods and healths logged on the first
 * two days of the current month. The first test reads the month grid through cells, cell and
 * highlighted, which all start from one view holder. It checks the week start, the mood marks, the
 * search suggestions and highlights, and the intent a day tap starts. The second test builds
 * CalendarDetailsActivity from the intent its newInstance starts, follows each button to the
 * intent it starts, and ends with a delete checked in the repository.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.presentation.calendar.details.CalendarDetailsActivity
import com.brarora.androidapp.fooddiary.presentation.diary.mood.EditDayHealthsActivity
import com.brarora.androidapp.fooddiary.presentation.fooddetails.FoodDetailsActivity
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.brarora.androidapp.fooddiary.value
import com.brarora.androidapp.fooddiary.closeAddFoodDialog
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.logFood
import com.brarora.androidapp.fooddiary.logHealth
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.startMain
import com.brarora.androidapp.fooddiary.tap
import com.brarora.androidapp.fooddiary.texts
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The Calendar tab and one calendar day, with logs on two days of this month. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h2000dp")
class CalendarTest {

    /**
     * Midnight on day 1 of the current month. second is midnight on day 2, so both days always
     * fall in the month shown.
     */
    private val first = DateTime.now().withDayOfMonth(1).withTimeAtStartOfDay()
    private val second = first.plusDays(1)

    /** The day cells of the current month, in grid order. */
    private fun cells(calendar: RecyclerView): List<View> {
        // The month view is the item at adapter position 36, and its holder must exist when this
        // runs or the !! throws. Its children from index 1 on are read as week rows. Hidden rows
        // are dropped, then each row's children are flattened, so index 0 is the first column of
        // the first visible week.
        val month = calendar.findViewHolderForAdapterPosition(36)!!.itemView as ViewGroup
        return (1 until month.childCount).map { month.getChildAt(it) as ViewGroup }.filter { it.isShown }
            .flatMap { row -> (0 until row.childCount).map { row.getChildAt(it) } }
    }

    /**
     * Takes the first cell whose tvDayOfMonth text equals the number. first throws if no cell
     * matches, so a missing day fails the test here.
     */
    private fun cell(calendar: RecyclerView, day: Int) =
        cells(calendar).first { it.findViewById<TextView>(R.id.tvDayOfMonth).text == day.toString() }

    /**
     * Lists which of days 1 and 2 show the search circle, in that order: [1] after "piz", [] after
     * "xyz".
     */
    private fun highlighted(calendar: RecyclerView) =
        listOf(1, 2).filter { cell(calendar, it).findViewById<View>(R.id.ivSearchCircle).isShown }

    @Test
    fun monthMarksHealthDaysAndSearchHighlightsMatchingDays() {
        val uid = signIn()
        // With Sunday as the first column, day 1 must sit at grid index dayOfWeek % 7. Joda
        // numbers Monday 1 to Sunday 7, so a month starting on a Wednesday has 3 leading cells,
        // and one starting on a Sunday gives 7 % 7 = 0.
        UserConfig().setWeekStartsOnMonday(false)
        // logs at the edges of the days
        logFood(uid, "pizza", second.minusMinutes(1), allergen = "gluten", ingredient = "mozzarella")
        // The pizza is at 23:59 on day 1 and the bloating at 00:00 on day 2, one minute apart. A
        // log placed in the wrong day would move the mood mark or a highlight.
        logHealth(uid, second, "bloating")
        val main = startMain()
        tap(main.findViewById(R.id.btCalendar))
        idle { main.findViewById<RecyclerView>(R.id.calendarView)?.findViewHolderForAdapterPosition(36) != null }
        val calendar = main.findViewById<RecyclerView>(R.id.calendarView)
        idle { cell(calendar, 2).findViewById<View>(R.id.ivMood).isShown }

        // weeks start on Sunday (settings); the health day is marked, the food-only day is not
        assertEquals(first.dayOfWeek % 7, cells(calendar).indexOf(cell(calendar, 1)))
        assertTrue(cell(calendar, 2).findViewById<View>(R.id.ivMood).isShown)
        assertFalse(cell(calendar, 1).findViewById<View>(R.id.ivMood).isShown)

        val search = main.findViewById<View>(R.id.searchBar).findViewById<AutoCompleteTextView>(R.id.etSearch)
        // the search suggests the logged foods, ingredients, allergens and symptoms
        idle { search.adapter != null }
        // Compared as a set, so order and repeats in the adapter don't matter. Each entry is
        // expected capitalised although it was logged in lower case.
        assertEquals(setOf("Pizza", "Gluten", "Mozzarella", "Bloating"), (0 until search.adapter.count).map { search.adapter.getItem(it) }.toSet())
        // Matching ignores case ("MOZZ") and covers ingredients, allergens and symptoms. The
        // two-letter "pi" expects no highlighted day while the three-letter "piz" expects day 1.
        for ((query, days) in listOf("piz" to listOf(1), "MOZZ" to listOf(1), "glu" to listOf(1), "bloat" to listOf(2),
                "pi" to listOf(), "xyz" to listOf())) {
            search.setText(query)
            idle("$query highlights $days") { highlighted(calendar) == days }
        }

        tap(cell(calendar, 2))
        // Read from the application's shadow. The extra must equal the millis of day 2's midnight,
        // and the default 0 makes a missing extra fail.
        val details = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals(CalendarDetailsActivity::class.java.name, details.component!!.className)
        assertEquals(second.millis, details.getLongExtra("date-extra", 0))
    }

    @Test
    fun calendarDayShowsItsLogsAndActsOnThem() {
        val uid = signIn()
        val pizza = logFood(uid, "pizza", first.plusHours(12), allergen = "gluten")
        logHealth(uid, first.plusHours(14), "bloating")
        logFood(uid, "sushi", second)
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // The call's result is unused. The intent it starts is taken from the application shadow
        // and built into a live activity with setup().
        CalendarDetailsActivity.newInstance(first.millis)
        val day = Robolectric.buildActivity(CalendarDetailsActivity::class.java, app.nextStartedActivity).setup().get()
        val items = day.findViewById<View>(R.id.rvItems)
        idle { "Pizza" in texts(items) }
        // Pizza at 12:00 and bloating at 14:00 fall on day 1, while sushi at midnight of day 2
        // must stay off this day.
        assertTrue(texts(items).containsAll(listOf("Pizza", "gluten", "bloating")))
        assertFalse("Sushi" in texts(items))
        assertTrue(day.findViewById<View>(R.id.addNewLogs).isShown)

        // Each tap below starts one intent, read in order from the shadow. The edit intent is
        // checked only by the food's uuid.
        tap(items.findViewById(R.id.foodCard))
        assertEquals(FoodDetailsActivity::class.java.name, app.nextStartedActivity.component!!.className)
        tap(items.findViewById(R.id.edit))
        assertEquals(pizza.uuid, app.nextStartedActivity.getParcelableExtra<Food>("food-extra")!!.uuid)
        tap(items.findViewById(R.id.btEdit))
        val moods = app.nextStartedActivity
        assertEquals(EditDayHealthsActivity::class.java.name, moods.component!!.className)
        assertEquals(first.millis, moods.getLongExtra("extra-date-millis", 0))

        val add = day.findViewById<View>(R.id.addLogs)
        tap(add.findViewById(R.id.btAddMood))
        val addMood = app.nextStartedActivity
        assertEquals(AddHealthActivity::class.java.name, addMood.component!!.className)
        assertEquals(first.millis, addMood.getLongExtra("date-extra", 0))
        tap(add.findViewById(R.id.btAddFood))
        closeAddFoodDialog(day)

        tap(items.findViewById(R.id.delete))
        // Deleting must remove the pizza from storage, leaving only the sushi, and not only from
        // the list shown.
        idle("only sushi left") { DefaultUserFoodRepository(uid).getAllOnce().test().value().map { it.name } == listOf("sushi") }
        idle("list without pizza") { "Pizza" !in texts(items) }
    }
}
