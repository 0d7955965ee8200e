/*
 * Drives the food form through Robolectric for a signed-in user, with a local food server whose
 * URL reaches the app through the openfoodfacts.url system property. Each test builds
 * AddFoodActivity from one of its newInstance overloads: no arguments for create mode, a time to
 * create at that time, a Food for edit mode, or options that open the barcode scanner at once. The
 * private helpers find the save button, bottom sheets and allergen rows. After each save the test
 * idles on isFinishing before reading results straight from the user repositories and caches.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood

import android.app.Activity
import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.FoodHistoryCache
import com.brarora.androidapp.fooddiary.buy
import com.brarora.androidapp.fooddiary.data.repository.DefaultFoodTemplateRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserAllergenRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodNoteRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserIngredientRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNoteType
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.common.zxing.CaptureActivityPortrait
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.texts
import com.brarora.androidapp.fooddiary.value
import com.brarora.androidapp.fooddiary.find
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.logFood
import com.brarora.androidapp.fooddiary.nextStarted
import com.brarora.androidapp.fooddiary.rows
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.startedBy
import com.brarora.androidapp.fooddiary.tap
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.openfoodfacts.LocalFoodServer
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The food form (create, barcode fill, edit, delete, ingredients, custom allergens). */
@RunWith(RobolectricTestRunner::class)
class AddFoodActivityTest {

    /**
     * JUnit makes a new test instance per test method, so each test starts and stops its own
     * server.
     */
    private val server = LocalFoodServer()
    /**
     * Set by signIn before each test; every repository read below is built with this uid.
     */
    private lateinit var uid: String

    @Before
    fun signedIn() {
        // Set before any activity is built, so the app's food lookups during the test go to the
        // local server.
        System.setProperty("openfoodfacts.url", server.start())
        uid = signIn()
    }

    @After
    fun stop() {
        // Cleared in the same teardown that stops the server, so no later test reads this run's
        // address.
        System.clearProperty("openfoodfacts.url")
        server.stop()
    }

    /**
     * setup() creates, starts and resumes the activity, then idle lets start-up work settle before
     * the test touches any view.
     */
    private fun start(intent: Intent) = Robolectric.buildActivity(AddFoodActivity::class.java, intent).setup().get().also { idle() }
    /**
     * Takes the list of all stored foods for this user from one emission of the repository.
     */
    private fun foods() = DefaultUserFoodRepository(uid).getAllOnce().test().value()
    /**
     * The tap goes to the root view nested inside btAddFood, not to btAddFood itself.
     */
    private fun press(activity: Activity) = tap(activity.findViewById<View>(R.id.btAddFood).findViewById(R.id.root))
    /**
     * Sheets can be added by the activity or by one of its fragments, so both levels are searched;
     * first throws NoSuchElementException when no fragment has the tag, which fails the test at
     * once.
     */
    private fun sheet(activity: AddFoodActivity, tag: String) =
        (activity.supportFragmentManager.fragments.flatMap { listOf(it) + it.childFragmentManager.fragments }
            .first { it.tag == tag } as DialogFragment).requireView()
    /**
     * Positions are indexes into the rows returned by rows(), so 0 is the first allergen shown in
     * that picker.
     */
    private fun allergenRow(picker: View, position: Int) = picker.findViewById<RecyclerView>(R.id.rvAllergens).rows()[position]

    @Test
    fun createsAFoodWithIngredientsAllergensAndNotes() {
        // Seconds and milliseconds are zeroed so the exact checks on the stored creation time and
        // the alarm trigger compare against a whole-minute value.
        val now = DateTime.now().withSecondOfMinute(0).withMillisOfSecond(0)
        val activity = start(AddFoodActivity.newInstance(now.millis))

        press(activity) // blank name: validation banner, nothing saved
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.error_blank_food_name)))
        assertFalse(activity.isFinishing)

        activity.findViewById<EditText>(R.id.etFoodName).setText("Lentil soup")
        // an ingredient with an allergen, through the ingredient sheet (blank name first)
        tap(activity.findViewById(R.id.btAddIngredients))
        // The sheet is looked up by its fragment tag only after the tap that shows it.
        val ingredientSheet = sheet(activity, "add-ingredient")
        tap(ingredientSheet.findViewById(R.id.btAddIngredient))
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.error_blank_ingredient_name)))
        ingredientSheet.findViewById<EditText>(R.id.etName).setText("Celery stalks")
        tap(allergenRow(ingredientSheet, 0).findViewById(R.id.tvName))
        // The chosen allergen's row text is read after the tap and later compared with the
        // ingredient's stored allergen names lowercased, so the test does not rely on which
        // allergen is listed first.
        val celeryAllergen = (allergenRow(ingredientSheet, 0).findViewById<TextView>(R.id.tvName)).text.toString()
        tap(ingredientSheet.findViewById(R.id.btAddIngredient))
        // The ingredient is already stored in the user's ingredient list here, before the food
        // itself is saved.
        assertEquals(listOf("Celery stalks"),
            DefaultUserIngredientRepository(uid).getAll().firstOrError().test().value().map { it.name })

        // Row 1 of the form's own picker is a food-level allergen, apart from the row-0 allergen
        // put on the ingredient.
        tap(allergenRow(activity.findViewById(R.id.allergenPicker), 1).findViewById(R.id.tvName))
        activity.findViewById<EditText>(R.id.etNotes).setText("homemade")
        press(activity)
        idle { activity.isFinishing }

        // A finished save leaves result code 11 on the activity; the delete test below expects the
        // same code.
        assertEquals(11, shadowOf(activity).resultCode)
        val food = foods().single()
        assertEquals("Lentil soup", food.name)
        assertEquals(now.millis, food.utcCreationTime)
        assertEquals("homemade", food.notes)
        assertEquals(listOf("Celery stalks" to listOf(celeryAllergen)), food.ingredients.map { it.name to it.allergens.map { a -> a.name.lowercase() } })
        // Two different allergens were picked, but only the form-level one is in food.allergens;
        // the ingredient's allergen stays on the ingredient.
        assertEquals(1, food.allergens.size)
        // Saving also records the food in the history cache under its normalised name; loadLocal
        // runs first so the lookup reads what was persisted.
        assertNotNull(FoodHistoryCache.apply { loadLocal() }[food.normalisedName()])
        val alarms = activity.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // A reminder is expected 90 minutes after the food's time: 90 * 60_000 = 5,400,000 ms, so
        // a food logged at 12:00 has an alarm at 13:30.
        assertTrue(shadowOf(alarms).scheduledAlarms.any { it.triggerAtTime == now.millis + 90 * 60_000 })
    }

    @Test
    fun saveButtonReadsLogFoodWhenCreating() {
        // newInstance with no arguments opens the form in create mode.
        val activity = start(AddFoodActivity.newInstance())
        assertEquals(listOf(activity.getString(R.string.log_food)), texts(activity.findViewById(R.id.btAddFood)))
    }

    @Test
    fun pickingASuggestedFoodFillsTheFormAndShowsItsWarningNotes() {
        val time = DateTime(2024, 6, 9, 12, 0)
        // The name keeps its dot and capitals so the test can show that picking the suggestion
        // copies the stored name, not the typed query.
        val pasta = logFood(uid, "Pasta. al pesto", time, allergen = "Tree nuts")
        // a warning written as the food-details note sheet writes it
        DefaultUserFoodNoteRepository(uid, pasta.normalisedName()).insert(FoodNote("too salty", FoodNoteType.WARNING)).test().settled()

        val activity = start(AddFoodActivity.newInstance(time.millis))
        // A lowercase prefix is enough for the logged food to appear among the suggestions; idle
        // lets the suggestion rows arrive before the tap.
        activity.findViewById<EditText>(R.id.etFoodName).setText("pasta")
        idle()
        tap(activity.findViewById<RecyclerView>(R.id.rvSuggestedFoods).rows()[0])
        idle()
        assertEquals("Pasta. al pesto", activity.findViewById<EditText>(R.id.etFoodName).text.toString())
        // The note was inserted under the food's normalised name, and the form shows it once that
        // food is picked from the suggestions.
        val warnings = activity.findViewById<View>(R.id.warningNotes)
        assertEquals(View.VISIBLE, warnings.visibility)
        assertTrue(texts(warnings.findViewById<RecyclerView>(R.id.rvNotes).apply { rows() }).contains("too salty"))
    }

    @Test
    fun scannedBarcodeFillsTheFormAndInvalidCodesAreRejected() {
        // With openScanQR the form starts the portrait scanner right after creation, with no tap.
        val activity = start(AddFoodActivity.newInstance(options = AddFoodActivity.AddFoodOptions(openScanQR = true)))
        // The scanner intent is kept and both results below are delivered against it.
        val scan = nextStarted()!!
        assertEquals(CaptureActivityPortrait::class.java.name, scan.component!!.className)

        // A malformed code is rejected at once with the invalid-UPC message, with no wait for the
        // server.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "ABC-12"))
        idle()
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.invalid_upc)))

        // A code the local server knows is looked up there, and the name only fills once the reply
        // arrives, hence the idle on a non-empty name.
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, Intent().putExtra("SCAN_RESULT", "2000001000021"))
        val name = activity.findViewById<EditText>(R.id.etFoodName)
        idle { name.text.isNotEmpty() }
        assertEquals("Cocoa Lane Milk Chocolate with Hazelnuts", name.text.toString())
        // saveQRScanFoods: the scanned food joins the food templates
        assertTrue(DefaultFoodTemplateRepository().getAll().firstOrError().test().value().any { it.name == name.text.toString() })
    }

    @Test
    fun editsThenDeletesALoggedFoodAfterConfirmation() {
        // Logged with a Milk allergen so the test can show that an edit keeps allergens it did not
        // touch.
        val food = logFood(uid, "Risotto", DateTime(2024, 6, 10, 19, 0), allergen = "Milk")

        // newInstance with a Food opens edit mode, prefilled from that food.
        val activity = start(AddFoodActivity.newInstance(food))
        assertEquals("Risotto", activity.findViewById<EditText>(R.id.etFoodName).text.toString())
        activity.findViewById<EditText>(R.id.etFoodName).setText("Mushroom risotto")
        press(activity)
        idle { activity.isFinishing }
        val updated = foods().single()
        // Same uuid with the new name: the edit replaces the stored food rather than adding one,
        // which foods().single() also requires.
        assertEquals(food.uuid to "Mushroom risotto", updated.uuid to updated.name)
        assertEquals(listOf("Milk"), updated.allergens.map { it.name })

        // A fresh form is opened on the updated copy, since the first activity has finished.
        val again = start(AddFoodActivity.newInstance(updated))
        tap(again.findViewById(R.id.btDelete))
        val dialog = ShadowDialog.getLatestDialog()
        // Delete waits for confirmation; the dialog's button is found by its delete text, and the
        // food is gone only after that tap.
        tap(dialog.window!!.decorView.find(again.getString(R.string.delete))!!)
        idle { again.isFinishing }
        assertEquals(11, shadowOf(again).resultCode)
        assertEquals(emptyList<Food>(), foods())
    }

    @Test
    fun customAllergenNeedsProThenIsSavedAndOffered() {
        val activity = start(AddFoodActivity.newInstance())
        val picker = activity.findViewById<View>(R.id.allergenPicker)
        // The more button on row 7 is tapped before the add row is used; the add row is then taken
        // to be the last adapter position.
        tap(allergenRow(picker, 7).findViewById(R.id.btMore))
        val addPosition = picker.findViewById<RecyclerView>(R.id.rvAllergens).adapter!!.itemCount - 1
        // Without pro, the add button opens the paywall instead of the custom allergen sheet.
        val paywall = startedBy { tap(allergenRow(picker, addPosition).findViewById(R.id.btAdd)) }
        assertEquals(RegularPayWallActivity::class.java.name, paywall.component!!.className)

        buy(paywall)
        // After buy, the same tap opens the custom allergen sheet instead.
        tap(allergenRow(picker, addPosition).findViewById(R.id.btAdd))
        val allergenSheet = sheet(activity, "bottom_sheet_tag")
        allergenSheet.findViewById<EditText>(R.id.etAllergen).setText("Sulphites")
        tap(allergenSheet.findViewById(R.id.btAdd))
        val allergens = picker.findViewById<RecyclerView>(R.id.rvAllergens)
        // The list shows the new allergen in lowercase while the repository keeps the typed
        // capitalisation, as the next two asserts check; the idle block calls rows() on each check
        // before reading the texts.
        idle { allergens.rows(); texts(allergens).contains("sulphites") }
        assertTrue(texts(allergens).contains("sulphites"))
        assertEquals(listOf("Sulphites"), DefaultUserAllergenRepository(uid).getAll().firstOrError().test().value().map { it.name })
    }
}
