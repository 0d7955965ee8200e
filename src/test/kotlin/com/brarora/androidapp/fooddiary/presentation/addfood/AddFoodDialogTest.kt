/*
 * Exercises the quick add-food dialog and the food history screen, hosted in MainActivity under
 * Robolectric, with a local food server answering online search and barcode lookups. openDialog
 * builds a MainActivity, shows the dialog for the fixed lunch time and returns the dialog's root
 * view. type, shown and label then drive the search field and read the result rows and the list
 * heading. Each host controller is kept so stop can destroy it, and each test checks what was
 * logged by reading the user's stored foods.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.usecase.food.AddFoodUseCase
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.addfood.dialog.AddFoodDialog
import com.brarora.androidapp.fooddiary.presentation.common.zxing.CaptureActivityPortrait
import com.brarora.androidapp.fooddiary.presentation.foodhistory.FoodHistoryActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.value
import com.brarora.androidapp.fooddiary.logFood
import com.brarora.androidapp.fooddiary.passTime
import com.brarora.androidapp.fooddiary.rows
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.startedBy
import com.brarora.androidapp.fooddiary.tap
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.openfoodfacts.LocalFoodServer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The quick add-food dialog (history, suggestions, search, barcode) and the history screen. */
@RunWith(RobolectricTestRunner::class)
class AddFoodDialogTest {

    private val server = LocalFoodServer()
    private lateinit var uid: String
    /**
     * Foods logged from the dialog take this time, and the tests expect it to give Meal.LUNCH.
     */
    private val lunch = DateTime(2024, 6, 10, 13, 5)

    @Before
    fun signedIn() {
        System.setProperty("openfoodfacts.url", server.start())
        uid = signIn()
    }

    /**
     * Every MainActivity controller built in a test is added here so stop can destroy it, and no
     * host outlives its test.
     */
    private val hosts = mutableListOf<ActivityController<MainActivity>>()

    @After
    fun stop() {
        hosts.forEach { it.pause().stop().destroy() } // the dialog is one instance for the whole app
        System.clearProperty("openfoodfacts.url")
        server.stop()
    }

    /**
     * The name at index i is logged i + 1 days before lunch: log("Porridge", "Toast") puts
     * Porridge one day and Toast two days before, so each food is in history but none is on the
     * dialog's own day.
     */
    private fun log(vararg names: String) = names.forEachIndexed { i, name -> logFood(uid, name, lunch.minusDays(i + 1)) }

    private fun foods() = DefaultUserFoodRepository(uid).getAllOnce().test().value()

    /**
     * AddFoodDialog.show takes no host, so the MainActivity is set up first and the dialog is then
     * found by the addFoodDialog tag in its fragment manager.
     */
    private fun openDialog(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { hosts.add(it) }.get()
        idle()
        AddFoodDialog.show(lunch)
        idle()
        return main to (main.supportFragmentManager.findFragmentByTag("addFoodDialog") as AddFoodDialog).requireView()
    }

    /**
     * The name field sits inside the search view; setting text starts the query and idle lets
     * results arrive. The field is returned so callers can send an IME action to it.
     */
    private fun type(dialog: View, text: String) = dialog.findViewById<View>(R.id.search).findViewById<EditText>(R.id.foodName).apply {
        setText(text)
        idle()
    }

    /**
     * Names are lowercased so the checks do not depend on how the rows capitalise them.
     */
    private fun shown(dialog: View) =
        dialog.findViewById<RecyclerView>(R.id.rvResults).rows().map { it.findViewById<TextView>(R.id.tvName).text.toString().lowercase() }

    private fun label(dialog: View) = dialog.findViewById<TextView>(R.id.label).text.toString()

    @Test
    fun quickLogsFromHistoryAndSuggestions() {
        log("Porridge")
        val (main, dialog) = openDialog()
        // With nothing typed the list is headed History and shows only the logged food.
        assertEquals(main.getString(R.string.history), label(dialog))
        assertEquals(listOf("porridge"), shown(dialog))

        type(dialog, "ban")
        // A typed prefix switches the heading to suggestions; banana was never logged, so it comes
        // from the suggestions and not from history.
        assertEquals(main.getString(R.string.add_food_label_suggestions), label(dialog))
        assertEquals(listOf("banana"), shown(dialog))
        // The row's add button logs the food directly at the dialog's time, without opening the
        // form.
        tap(dialog.findViewById<RecyclerView>(R.id.rvResults).rows()[0].findViewById(R.id.btAdd))
        idle { foods().size == 2 }
        val banana = foods().single { it.name.lowercase() == "banana" }
        // Two foods now exist, Porridge and banana, and banana has the lunch time and Meal.LUNCH.
        assertEquals(lunch.millis to Meal.LUNCH, banana.utcCreationTime to banana.meal)

        // (the first logged food closes the dialog for the core-loop tour) a row tap opens the food form with that food
        val again = openDialog().second
        type(again, "porr")
        // Tapping the row itself, not its add button, starts the food form with the dialog's time
        // in date-extra.
        val form = startedBy { tap(again.findViewById<RecyclerView>(R.id.rvResults).rows()[0]) }
        assertEquals(AddFoodActivity::class.java.name, form.component!!.className)
        assertEquals(lunch.millis, form.getLongExtra("date-extra", 0))
    }

    @Test
    fun searchesOnlineAndLogsAScannedBarcode() {
        val (main, dialog) = openDialog()
        val input = type(dialog, "milk")
        // The search IME action sends the query to the server; typing alone only gives
        // suggestions, as above.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        Thread.sleep(2000) // the local server answers before the looper runs the panel's 300 ms hide
        idle { label(dialog) == main.getString(R.string.add_food_label_results) }
        // 500 ms is past the panel's 300 ms hide, so the visibility read next is final.
        passTime(500)
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.suggestions).visibility)
        assertEquals(listOf("cocoa lane milk chocolate with hazelnuts", "valley dairy greek style yogurt"), shown(dialog))
        // A query the server has no match for ends in the no-results toast.
        type(dialog, "zzzz").onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle { ShadowToast.getTextOfLatestToast() == main.getString(R.string.no_results) }
        assertEquals(main.getString(R.string.no_results), ShadowToast.getTextOfLatestToast())

        type(dialog, "")
        // Each scan taps the barcode button, checks that the portrait scanner was started, and
        // delivers the code through the host activity.
        fun scanned(code: String) {
            val scan = startedBy { tap(dialog.findViewById(R.id.btScanBarcode)) }
            assertEquals(CaptureActivityPortrait::class.java.name, scan.component!!.className)
            shadowOf(main).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", code))
        }
        scanned("12-AB")
        // A malformed code toasts invalid_upc at once, with no wait.
        assertEquals(main.getString(R.string.invalid_upc), ShadowToast.getTextOfLatestToast())
        scanned("2000001000076")
        // A code that passes the format check but that the server does not know toasts
        // food_not_found.
        idle { ShadowToast.getTextOfLatestToast() == main.getString(R.string.food_not_found) }
        assertEquals(main.getString(R.string.food_not_found), ShadowToast.getTextOfLatestToast())
        scanned("2000001000014")
        idle { foods().isNotEmpty() }
        // A known code logs the food straight away at the dialog's lunch time, without opening the
        // form.
        assertEquals(listOf("Morning Field Rolled Oats" to lunch.millis), foods().map { it.name to it.utcCreationTime })
        idle { ShadowToast.getTextOfLatestToast() == main.getString(R.string.food_added) }
        assertEquals(main.getString(R.string.food_added), ShadowToast.getTextOfLatestToast())

        server.stop() // the food server is gone
        type(dialog, "oats").onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        // With the server down, a search ends in the generic error toast rather than no results.
        idle { ShadowToast.getTextOfLatestToast() == main.getString(R.string.something_went_wrong) }
        assertEquals(main.getString(R.string.something_went_wrong), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun historyScreenOnceEnoughFoodsAreLogged() {
        // Five foods, one on each of the five days before lunch.
        log("Porridge", "Toast", "Apple", "Coffee", "Hummus")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().also { hosts.add(it) }.get() // syncs the logged foods
        idle()
        // With these five foods synced, the use case starts the history screen rather than the
        // form; startedBy captures the intent it starts.
        val intent = startedBy { AddFoodUseCase().newInstance(lunch.millis) }
        assertEquals(FoodHistoryActivity::class.java.name, intent.component!!.className)

        // The history screen is built from that captured intent, so it gets the same time.
        val history = Robolectric.buildActivity(FoodHistoryActivity::class.java, intent).setup().get()
        idle()
        val rv = history.findViewById<RecyclerView>(R.id.rvFoods)
        rv.rows()
        // All five logged foods are listed before the search box narrows them to the one matching
        // humm.
        assertEquals(5, rv.adapter!!.itemCount)
        history.findViewById<EditText>(R.id.etSearch).setText("humm")
        idle()
        assertEquals(1, rv.adapter!!.itemCount)
        // Its add button logs Hummus again at lunch, making six stored foods.
        tap(rv.rows()[0].findViewById(R.id.add))
        idle { foods().size == 6 }
        assertTrue(foods().any { it.name == "Hummus" && it.utcCreationTime == lunch.millis })

        // Create food opens the form and closes the history screen.
        assertEquals(AddFoodActivity::class.java.name, startedBy { tap(history.findViewById(R.id.btCreateFood)) }.component!!.className)
        assertTrue(history.isFinishing)
    }
}
