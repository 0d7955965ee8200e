/*
 * Drives the health entry screen under Robolectric for a signed-in user whose tracked wellbeing
 * metrics are reset to mood and energy before each test. sections lists the rating sections in the
 * metrics host, rate taps the button for one rating inside a section's selector, and moods reads
 * back every stored health entry. The tests cover saving ratings, a symptom and notes, and
 * widening the tracked metrics past the free count. They also cover editing and deleting an entry,
 * and closing without saving when nothing is rated.
 */
package com.brarora.androidapp.fooddiary.presentation.addhealth

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.TrackedWellbeingMetricsCache
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.DIGESTION
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.ENERGY
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.FOCUS
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.MOOD
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.STRESS
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingButton
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingSectionView
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.buy
import com.brarora.androidapp.fooddiary.texts
import com.brarora.androidapp.fooddiary.value
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.find
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.rows
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.startedBy
import com.brarora.androidapp.fooddiary.tap
import org.robolectric.shadows.ShadowDialog
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Logging, choosing metrics, adding symptoms, editing and deleting health entries. */
@RunWith(RobolectricTestRunner::class)
class AddHealthActivityTest {

    private lateinit var uid: String
    /**
     * A fixed time so the stored creation time can be compared exactly.
     */
    private val time = DateTime(2024, 6, 10, 9, 30).millis

    @Before
    fun signedIn() {
        uid = signIn()
        // Reset before every test so each starts with two tracked metrics, shown in this order.
        TrackedWellbeingMetricsCache.setSelection(listOf(MOOD, ENERGY))
    }

    /**
     * Only LogRatingSectionView children are kept, in layout order, which the tests compare with
     * the tracked metric order.
     */
    private fun sections(root: View) =
        root.findViewById<LinearLayout>(R.id.metricsHost).children.filterIsInstance<LogRatingSectionView>().toList()

    /**
     * The button is chosen by its logRating, so rate works in any section whatever the buttons'
     * order.
     */
    private fun rate(section: LogRatingSectionView, rating: LogRating) =
        tap(section.logRatingSelector.findViewById<ViewGroup>(R.id.llRoot).children
            .filterIsInstance<LogRatingButton>().first { it.logRating == rating })

    private fun moods() = DefaultUserHealthRepository(uid).getAllOnce().test().value()

    private fun start(intent: android.content.Intent) =
        Robolectric.buildActivity(AddHealthActivity::class.java, intent).setup().get().also { idle() }

    @Test
    fun logsTrackedRatingsSymptomAndNotes() {
        val activity = start(AddHealthActivity.newInstance(time))
        // Create mode shows one section per tracked metric, in the cache's order.
        assertEquals(listOf(MOOD, ENERGY), sections(activity.window.decorView).map { it.getWellbeingMetricType() })
        rate(sections(activity.window.decorView)[0], LogRating.GOOD)

        // a blank symptom shows the banner, a named one is added with its severity and stored
        tap(activity.findViewById(R.id.btAddSymptom))
        val sheet = activity.supportFragmentManager.findFragmentByTag("add_symptom_bottom_sheet") as DialogFragment
        val sheetView = sheet.requireView()
        tap(sheetView.findViewById(R.id.btAdd))
        // The blank-name banner is looked for anywhere in the activity's window.
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.error_blank_symptom_name)))
        sheetView.findViewById<AutoCompleteTextView>(R.id.etSymptom).setText("Bloating")
        rate(sheetView.findViewById(R.id.severitySection), LogRating.BAD)
        tap(sheetView.findViewById(R.id.btAdd))
        val suggestions = sheetView.findViewById<AutoCompleteTextView>(R.id.etSymptom).adapter
        // After adding, the symptom field's suggestions hold the new name in lowercase along with
        // headache.
        assertTrue((0 until suggestions.count).map { suggestions.getItem(it) }.containsAll(listOf("bloating", "headache")))
        // The sheet is dismissed by hand before the entry is saved.
        sheet.dismiss()

        activity.findViewById<EditText>(R.id.etNotes).setText("calm")
        tap(activity.findViewById<View>(R.id.btAddMood).findViewById(R.id.root))
        idle { activity.isFinishing }

        // Saving a health entry finishes with result code 12, unlike the food form's 11.
        assertEquals(12, shadowOf(activity).resultCode)
        val health = moods().single()
        assertEquals(time, health.utcCreationTime)
        // Only the rated metric is stored: energy was shown but left unrated, so it is absent from
        // the map.
        assertEquals(mapOf(MOOD to LogRating.GOOD), health.wellbeing.metrics.associate { it.type to it.rating })
        assertEquals(listOf("Bloating" to LogRating.BAD), health.symptoms.map { it.name to it.severity })
        assertEquals("calm", health.notes)
    }

    @Test
    fun choosingMoreMetricsThanTheFreeCountNeedsPro() {
        val screen = Robolectric.buildActivity(AddHealthActivity::class.java, AddHealthActivity.newInstance(time)).setup()
        val activity = screen.get().also { idle() }
        tap(activity.findViewById(R.id.btChooseMetrics))
        val sheet = activity.supportFragmentManager.findFragmentByTag("pickMetricsSheet") as DialogFragment
        val rv = sheet.requireView().findViewById<RecyclerView>(R.id.rvMetrics)
        // Rows are assumed to follow the metric enum's order, so an ordinal gives the pill's
        // position.
        fun pill(position: Int): TextView = rv.rows()[position].findViewById(com.brarora.mvpkit.R.id.text)
        // A chosen pill has white text; that colour is the only chosen state this test reads.
        fun shownChosen(position: Int) = pill(position).currentTextColor == Color.WHITE
        // A third metric is taken for free; the fourth tap, on stress, starts the paywall.
        tap(pill(DIGESTION.ordinal))
        val paywall = startedBy { tap(pill(STRESS.ordinal)) }
        assertEquals(RegularPayWallActivity::class.java.name, paywall.component!!.className)
        // Confirming keeps mood, energy and digestion; the refused stress pick is not added.
        tap(sheet.requireView().findViewById<View>(R.id.selectMetrics).findViewById(com.brarora.mvpkit.R.id.button))
        assertEquals(listOf(MOOD, ENERGY, DIGESTION), TrackedWellbeingMetricsCache.getSelection())
        assertEquals(listOf(MOOD, ENERGY, DIGESTION), sections(activity.window.decorView).map { it.getWellbeingMetricType() })

        // after buying on the paywall, a fourth metric is accepted
        buy(paywall)
        tap(activity.findViewById(R.id.btChooseMetrics))
        tap(pill(STRESS.ordinal))
        tap(sheet.requireView().findViewById<View>(R.id.selectMetrics).findViewById(com.brarora.mvpkit.R.id.button))
        assertEquals(listOf(MOOD, ENERGY, DIGESTION, STRESS), TrackedWellbeingMetricsCache.getSelection())

        // a pill chosen but not confirmed shows unchosen again when the screen comes back
        tap(activity.findViewById(R.id.btChooseMetrics))
        tap(pill(FOCUS.ordinal))
        assertTrue(shownChosen(FOCUS.ordinal))
        // Pausing and resuming the screen brings the sheet back to the confirmed selection,
        // dropping the unconfirmed FOCUS pick.
        screen.pause().resume()
        idle()
        assertFalse(shownChosen(FOCUS.ordinal))
    }

    @Test
    fun editsAndDeletesAnEntryAfterConfirmation() {
        val repository = DefaultUserHealthRepository(uid)
        val health = Health(
            utcCreationTime = time, notes = "tired",
            wellbeing = Wellbeing(listOf(WellbeingMetric(DIGESTION, LogRating.BAD))),
            symptoms = listOf(Symptom("Headache", LogRating.AWFUL, time))
        )
        // Stored first so the form edits an existing entry and the uuid can be checked after
        // saving.
        repository.insert(health).test().settled()
        val activity = start(AddHealthActivity.newInstance(health))
        // Edit mode shows sections for the entry's own metrics, not the tracked mood and energy.
        assertEquals(listOf(DIGESTION), sections(activity.window.decorView).map { it.getWellbeingMetricType() })
        assertEquals("tired", activity.findViewById<EditText>(R.id.etNotes).text.toString())
        rate(sections(activity.window.decorView)[0], LogRating.GOOD)
        tap(activity.findViewById<View>(R.id.btAddMood).findViewById(R.id.root))
        idle { activity.isFinishing }
        val updated = moods().single()
        assertEquals(health.uuid, updated.uuid)
        assertEquals(LogRating.GOOD, updated.wellbeing.metrics.single().rating)
        // The symptom survives the edit unchanged.
        assertEquals(listOf("Headache"), updated.symptoms.map { it.name })

        val again = start(AddHealthActivity.newInstance(updated))
        // the screen's delete button follows the save button (symptom rows have their own btDelete)
        val form = again.findViewById<View>(R.id.btAddMood).parent as ViewGroup
        // indexOfChild + 1 relies on delete sitting directly after the save button in the same
        // parent.
        tap(form.getChildAt(form.indexOfChild(again.findViewById(R.id.btAddMood)) + 1))
        val dialog = ShadowDialog.getLatestDialog()
        tap(dialog.window!!.decorView.find(again.getString(R.string.delete))!!)
        idle { again.isFinishing }
        // Deletion ends with the same result code 12 as a save.
        assertEquals(12, shadowOf(again).resultCode)
        assertEquals(emptyList<Any>(), moods())
    }

    @Test
    fun savingWithNothingRatedJustCloses() {
        val activity = start(AddHealthActivity.newInstance(time))
        // With nothing rated the screen finishes during the tap itself, without any idle, and
        // stores no entry.
        tap(activity.findViewById<View>(R.id.btAddMood).findViewById(R.id.root))
        assertTrue(activity.isFinishing)
        assertEquals(emptyList<Any>(), moods())
    }
}
