/*
 * Drives the in-app rating dialog that the trend details screen may show. Each test opens the
 * details screen twice from a preset counter, rates in the dialog, and then checks three things:
 * what is stored under the feedback node, what the dialog shows, and which intent is started. The
 * @Before step fixes the counter and clears the three rating flags, so every test starts from the
 * same state. openDetails returns the dialog's view or null, rate taps a star and submits text,
 * and storedRating reads the saved value back.
 */
package com.brarora.androidapp.fooddiary.presentation.rating

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.nextStarted
import com.brarora.androidapp.fooddiary.node
import com.brarora.androidapp.fooddiary.presentation.trends.log.details.LogTrendsDetailsActivity
import com.brarora.androidapp.fooddiary.tap
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.signIn
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** requestRating from the trend details screen: every N-th call (remote config: 15) the own rating dialog. */
@RunWith(RobolectricTestRunner::class)
class RatingTest {

    private val food = Food(name = "porridge", utcCreationTime = 0, notes = "", meal = Meal.BREAKFAST, imageUrl = null,
        ingredients = emptyList(), allergens = emptyList())

    @Before
    fun signedIn() {
        signIn("Ada")
        // With these flags cleared and the counter at 14, both tests expect the first opening to
        // show no dialog and the second to show it.
        listOf("feedback_given", "rating_given", "rating_denied").forEach { SharedPrefsManager.putBoolean(it, false) }
        SharedPrefsManager.putInt("rating", 14)
    }

    /** Opens the trend details of a food as the trends list does; gives the rating dialog's view if one shows (300 ms on). */
    private fun openDetails(): View? {
        LogTrendsDetailsActivity.newInstance(food)
        val details = Robolectric.buildActivity(LogTrendsDetailsActivity::class.java, nextStarted()).setup().get()
        // runCatching lets the wait end without failing the test when no dialog appears, which is
        // the expected result of the first opening.
        runCatching { idle { details.supportFragmentManager.fragments.any { it is RatingDialogFragment } } }
        // Drains every further started intent, so that a later nextStarted() check (the store
        // link, or its absence) sees only what the dialog itself starts.
        while (nextStarted() != null) Unit
        return details.supportFragmentManager.fragments.filterIsInstance<RatingDialogFragment>().firstOrNull()?.requireView()
    }

    private fun rate(dialog: View, index: Int, text: String) {
        tap(dialog.findViewById<View>(R.id.rating).findViewById<LinearLayout>(R.id.llRoot).getChildAt(index))
        dialog.findViewById<EditText>(R.id.feedback).setText(text)
        tap(dialog.findViewById(R.id.submitFeedback))
    }

    /**
     * single() requires exactly one feedback entry; a second submission within the same test would
     * make it throw.
     */
    private fun storedRating() = ((node("feedback") as Map<*, *>).values.single() as Map<*, *>)["rating"]

    @Test
    fun theFifteenthCallAsksAndAGoodRatingOffersTheStore() {
        assertNull(openDetails())
        val dialog = openDetails()!!

        // The star at index 3 is stored as GOOD, while index 1 in the other test is stored as BAD.
        rate(dialog, 3, "Love it")
        assertEquals("GOOD", storedRating())
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.llRating).visibility)
        tap(dialog.findViewById(R.id.giveRating))
        val store = nextStarted()!!
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.brarora.androidapp.fooddiary", store.dataString)

        // a given rating is never asked for again
        SharedPrefsManager.putInt("rating", 15)
        assertNull(openDetails())
    }

    @Test
    fun aLowRatingIsStoredAndThanked() {
        openDetails()
        val dialog = openDetails()!!

        rate(dialog, 1, "Too slow")
        assertEquals("BAD", storedRating())
        assertEquals(dialog.context.getString(R.string.thank_you_for_feedback), ShadowToast.getTextOfLatestToast())
        // Unlike the GOOD case, no store intent follows a BAD rating.
        assertNull(nextStarted())
        assertTrue(SharedPrefsManager.Rating.hasGivenFeedback())
    }
}
