package com.brarora.androidapp.fooddiary.presentation.addhealth

import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import androidx.core.view.children
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.TrackedWellbeingMetricsCache
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.DIGESTION
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.ENERGY
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.MOOD
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType.STRESS
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingButton
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingSectionView
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.buy
import com.brarora.androidapp.fooddiary.click
import com.brarora.androidapp.fooddiary.resetInstall
import com.brarora.androidapp.fooddiary.idleInSteps
import com.brarora.androidapp.fooddiary.row
import com.brarora.androidapp.fooddiary.started
import com.brarora.androidapp.fooddiary.texts
import com.brarora.androidapp.fooddiary.value
import com.brarora.androidapp.fooddiary.withText
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.settled
import org.robolectric.shadows.ShadowDialog
import org.joda.time.DateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Jobs 28-31: logging, choosing metrics, adding symptoms, editing and deleting health entries. */
@RunWith(RobolectricTestRunner::class)
class AddHealthActivityTest {

    private lateinit var uid: String
    private val time = DateTime(2024, 6, 10, 9, 30).millis

    @Before
    fun signIn() {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults) // as the splash does
        FirebaseAuth.getInstance().signInAnonymously()
        idleInSteps()
        uid = DefaultUserRepository().getCurrentUserUuid()!!
        TrackedWellbeingMetricsCache.setSelection(listOf(MOOD, ENERGY))
    }

    @After
    fun unpaid() = resetInstall()

    private fun sections(root: View) =
        root.findViewById<LinearLayout>(R.id.metricsHost).children.filterIsInstance<LogRatingSectionView>().toList()

    private fun rate(section: LogRatingSectionView, rating: LogRating) =
        click(section.logRatingSelector.findViewById<ViewGroup>(R.id.llRoot).children
            .filterIsInstance<LogRatingButton>().first { it.logRating == rating })

    private fun moods() = DefaultUserHealthRepository(uid).getAllOnce().test().value()

    private fun start(intent: android.content.Intent) =
        Robolectric.buildActivity(AddHealthActivity::class.java, intent).setup().get().also { idleInSteps() }

    @Test
    fun logsTrackedRatingsSymptomAndNotes() {
        val activity = start(AddHealthActivity.newInstance(time))
        assertEquals(listOf(MOOD, ENERGY), sections(activity.window.decorView).map { it.getWellbeingMetricType() })
        rate(sections(activity.window.decorView)[0], LogRating.GOOD)

        // job 30: a blank symptom shows the banner, a named one is added with its severity and stored
        click(activity.findViewById(R.id.btAddSymptom))
        val sheet = activity.supportFragmentManager.findFragmentByTag("add_symptom_bottom_sheet") as DialogFragment
        val sheetView = sheet.requireView()
        click(sheetView.findViewById(R.id.btAdd))
        assertTrue(texts(activity.window.decorView).contains(activity.getString(R.string.error_blank_symptom_name)))
        sheetView.findViewById<AutoCompleteTextView>(R.id.etSymptom).setText("Bloating")
        rate(sheetView.findViewById(R.id.severitySection), LogRating.BAD)
        click(sheetView.findViewById(R.id.btAdd))
        val suggestions = sheetView.findViewById<AutoCompleteTextView>(R.id.etSymptom).adapter
        assertTrue((0 until suggestions.count).map { suggestions.getItem(it) }.containsAll(listOf("bloating", "headache")))
        sheet.dismiss()

        activity.findViewById<EditText>(R.id.etNotes).setText("calm")
        click(activity.findViewById<View>(R.id.btAddMood).findViewById(R.id.root))
        idleInSteps { activity.isFinishing }

        assertEquals(12, shadowOf(activity).resultCode)
        val health = moods().single()
        assertEquals(time, health.utcCreationTime)
        assertEquals(mapOf(MOOD to LogRating.GOOD), health.wellbeing.metrics.associate { it.type to it.rating })
        assertEquals(listOf("Bloating" to LogRating.BAD), health.symptoms.map { it.name to it.severity })
        assertEquals("calm", health.notes)
    }

    @Test
    fun choosingMoreMetricsThanTheFreeCountNeedsPro() {
        val activity = start(AddHealthActivity.newInstance(time))
        click(activity.findViewById(R.id.btChooseMetrics))
        val sheet = activity.supportFragmentManager.findFragmentByTag("pickMetricsSheet") as DialogFragment
        val rv = sheet.requireView().findViewById<RecyclerView>(R.id.rvMetrics)
        fun pill(position: Int): View = rv.row(position).findViewById(com.brarora.mvpkit.R.id.text)
        click(pill(DIGESTION.ordinal))
        click(pill(STRESS.ordinal))
        val paywall = shadowOf(activity.application).started(RegularPayWallActivity::class.java)
        click(sheet.requireView().findViewById<View>(R.id.selectMetrics).findViewById(com.brarora.mvpkit.R.id.button))
        assertEquals(listOf(MOOD, ENERGY, DIGESTION), TrackedWellbeingMetricsCache.getSelection())
        assertEquals(listOf(MOOD, ENERGY, DIGESTION), sections(activity.window.decorView).map { it.getWellbeingMetricType() })

        // after buying on the paywall, a fourth metric is accepted
        buy(paywall)
        click(activity.findViewById(R.id.btChooseMetrics))
        click(pill(STRESS.ordinal))
        click(sheet.requireView().findViewById<View>(R.id.selectMetrics).findViewById(com.brarora.mvpkit.R.id.button))
        assertEquals(listOf(MOOD, ENERGY, DIGESTION, STRESS), TrackedWellbeingMetricsCache.getSelection())
    }

    @Test
    fun editsAndDeletesAnEntryAfterConfirmation() {
        val repository = DefaultUserHealthRepository(uid)
        val health = Health(
            utcCreationTime = time, notes = "tired",
            wellbeing = Wellbeing(listOf(WellbeingMetric(DIGESTION, LogRating.BAD))),
            symptoms = listOf(Symptom("Headache", LogRating.AWFUL, time))
        )
        repository.insert(health).test().settled()
        val activity = start(AddHealthActivity.newInstance(health))
        assertEquals(listOf(DIGESTION), sections(activity.window.decorView).map { it.getWellbeingMetricType() })
        assertEquals("tired", activity.findViewById<EditText>(R.id.etNotes).text.toString())
        rate(sections(activity.window.decorView)[0], LogRating.GOOD)
        click(activity.findViewById<View>(R.id.btAddMood).findViewById(R.id.root))
        idleInSteps { activity.isFinishing }
        val updated = moods().single()
        assertEquals(health.uuid, updated.uuid)
        assertEquals(LogRating.GOOD, updated.wellbeing.metrics.single().rating)
        assertEquals(listOf("Headache"), updated.symptoms.map { it.name })

        val again = start(AddHealthActivity.newInstance(updated))
        // the screen's delete button follows the save button (symptom rows have their own btDelete)
        val form = again.findViewById<View>(R.id.btAddMood).parent as ViewGroup
        click(form.getChildAt(form.indexOfChild(again.findViewById(R.id.btAddMood)) + 1))
        val dialog = ShadowDialog.getLatestDialog()
        click(withText(dialog.window!!.decorView, again.getString(R.string.delete))!!)
        idleInSteps { again.isFinishing }
        assertEquals(12, shadowOf(again).resultCode)
        assertEquals(emptyList<Any>(), moods())
    }

    @Test
    fun savingWithNothingRatedJustCloses() {
        val activity = start(AddHealthActivity.newInstance(time))
        click(activity.findViewById<View>(R.id.btAddMood).findViewById(R.id.root))
        assertTrue(activity.isFinishing)
        assertEquals(emptyList<Any>(), moods())
    }
}
