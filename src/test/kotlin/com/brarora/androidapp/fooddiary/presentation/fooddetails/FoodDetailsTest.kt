/*
 * Tests FoodDetailsActivity opened on one fixed food: what it shows, marking the food as safe, and
 * adding, listing and deleting notes, with warning notes behind the paywall. Each test signs in
 * first and opens the activity from the intent that FoodDetailsActivity.newInstance starts. The
 * overview fragment is reached through the content fragment's child manager. Notes and safe foods
 * are checked in their repositories. The @After step clears the local safe-food and photo-path
 * caches so that a mark or a photo doesn't carry into the next test.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.PhotoPathCache
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodNoteRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserSafeFoodRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNoteType
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.foodpicture.FoodPictureCaptureView
import com.brarora.androidapp.fooddiary.presentation.fooddetails.overview.FoodDetailsOverviewFragment
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.buy
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.rows
import com.brarora.androidapp.fooddiary.startedBy
import com.brarora.androidapp.fooddiary.texts
import com.brarora.androidapp.fooddiary.value
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.tap
import com.brarora.mvpkit.core.presentation.view.sectionedselector.SectionedImageSelectorView
import org.joda.time.DateTime
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Food details of a food made here, opened as the diary and the trends open them. */
@RunWith(RobolectricTestRunner::class)
class FoodDetailsTest {

    /**
     * A fixed creation time. The food has two ingredients and one allergen, the counts that the
     * list check expects.
     */
    private val time = DateTime(2024, 6, 10, 19, 0).millis
    private val food = Food(name = "Pad Thai No. 5", utcCreationTime = time, notes = "Extra lime", meal = Meal.DINNER, imageUrl = null,
        ingredients = listOf(Ingredient("Rice noodles", time, emptyList()), Ingredient("Peanuts", time, listOf(Allergen("Peanuts", time)))),
        allergens = listOf(Allergen("Peanuts", time)))
    private lateinit var uid: String

    @Before
    fun signedIn() {
        uid = signIn()
    }

    @After
    fun forget() {
        SafeFoodCache.clearLocal()
        PhotoPathCache.clearLocal()
    }

    /**
     * startedBy returns the intent the block starts, and idle runs after setup, before any view is
     * read.
     */
    private fun open() = Robolectric.buildActivity(FoodDetailsActivity::class.java, startedBy { FoodDetailsActivity.newInstance(food) })
        .setup().get().also { idle() }

    /**
     * The overview is the primary navigation fragment of the fragment in R.id.content. The cast
     * throws if a different fragment is primary.
     */
    private fun FoodDetailsActivity.overview() =
        supportFragmentManager.findFragmentById(R.id.content)!!.childFragmentManager.primaryNavigationFragment as FoodDetailsOverviewFragment

    /**
     * The note repository is keyed by the lowercased name with its period kept. The safe-food
     * check below instead expects "pad thai no 5", without the period.
     */
    private fun notes() = DefaultUserFoodNoteRepository(uid, "pad thai no. 5").getAllOnce().test().value()

    /**
     * Opens the create-note sheet and returns its view. The sheet fragment must exist after the
     * tap, or requireView throws.
     */
    private fun FoodDetailsOverviewFragment.noteSheet(): View {
        tap(requireView().findViewById(R.id.btCreateNote))
        return createFoodNoteBottomSheet.requireView()
    }

    private fun View.add(note: String) {
        findViewById<EditText>(R.id.etNote).setText(note)
        tap(findViewById(R.id.btAdd))
    }

    @Test
    fun detailsShowTheFoodAndItsPhotoAndEditOpensTheForm() {
        // The path is stored under the normalised name and saved before open, so the photo picker
        // can show it.
        PhotoPathCache.put(food.normalisedName(), "/data/photos/pad-thai.jpg")
        PhotoPathCache.saveLocal()
        val details = open()
        val overview = details.overview().requireView()

        assertEquals("Pad Thai No. 5" to "Extra lime",
            details.findViewById<TextView>(R.id.tvName).text.toString() to overview.findViewById<TextView>(R.id.tvNotes).text.toString())
        // Pairs the two adapter counts: two ingredients and the single allergen.
        assertEquals(2 to 1, listOf(R.id.rvIngredients, R.id.rvAllergens).map { overview.findViewById<RecyclerView>(it).adapter!!.itemCount }.let { it[0] to it[1] })
        assertEquals("/data/photos/pad-thai.jpg", overview.findViewById<FoodPictureCaptureView>(R.id.photoPicker).getPhotoPath())

        tap(details.findViewById(R.id.btEdit))
        val edit = shadowOf(details).nextStartedActivity
        assertEquals(AddFoodActivity::class.java.name, edit.component!!.className)
        // The details screen finishes once the edit form starts.
        assertTrue(details.isFinishing)
    }

    @Test
    fun markAsSafeStoresAndClearsTheSafeFood() {
        val overview = open().overview().requireView()
        val button = overview.findViewById<View>(R.id.btSafety)

        // The same button toggles. The first tap stores the sanitised name and updates the cache
        // and the label, and the second tap removes both.
        tap(button.findViewById(R.id.root))
        assertEquals(listOf("pad thai no 5"), DefaultUserSafeFoodRepository(uid).getAllOnce().test().value().map { it.sanitizedName() })
        assertTrue(SafeFoodCache.isSafe(food))
        assertEquals("Unmark as safe", button.findViewById<TextView>(R.id.text).text.toString())

        tap(button.findViewById(R.id.root))
        assertEquals(emptyList<Any>(), DefaultUserSafeFoodRepository(uid).getAllOnce().test().value())
        assertFalse(SafeFoodCache.isSafe(food))
    }

    @Test
    fun notesAreAddedListedAndDeletedBlankOnesRefused() {
        val details = open()
        val overview = details.overview()
        val sheet = overview.noteSheet()

        // A note made only of spaces is refused: nothing is stored, and the window shows the
        // prompt text.
        sheet.add("   ")
        assertEquals(emptyList<FoodNote>(), notes())
        assertTrue(texts(details.window.decorView).contains("Please write a note"))

        sheet.add("Ask for no fish sauce")
        idle { notes().isNotEmpty() }
        assertEquals(listOf("Ask for no fish sauce" to FoodNoteType.REGULAR), notes().map { it.note to it.type })
        val rows = overview.requireView().findViewById<RecyclerView>(R.id.rvPinnedNotes)
        assertEquals(listOf("Ask for no fish sauce"), rows.texts(R.id.tvNote))

        // Deleting the only listed row must empty the repository.
        tap(rows.rows()[0].findViewById(R.id.btDelete))
        idle { notes().isEmpty() }
        assertEquals(emptyList<FoodNote>(), notes())
    }

    @Test
    fun warningNotesArePro() {
        val sheet = open().overview().noteSheet()
        // The second section of the note type selector picks the type that is later stored as
        // WARNING.
        tap(sheet.findViewById<SectionedImageSelectorView>(R.id.noteType).root.getChildAt(1))

        // Before the purchase, adding the note opens RegularPayWallActivity and stores nothing.
        // After buy on that paywall, the same note is stored as a warning.
        val paywall = startedBy { sheet.add("Makes me itch") }
        assertEquals(emptyList<FoodNote>(), notes())
        assertEquals(RegularPayWallActivity::class.java.name, paywall.component!!.className)

        // bought on the paywall
        buy(paywall)
        sheet.add("Makes me itch")
        idle { notes().isNotEmpty() }
        assertEquals(listOf("Makes me itch" to FoodNoteType.WARNING), notes().map { it.note to it.type })
    }
}
