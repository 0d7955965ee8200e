package com.brarora.androidapp.fooddiary.presentation.addhealth

import android.content.Context
import android.content.Intent
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.TrackedWellbeingMetricsCache
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.presentation.common.DatePickerView
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.doOnce
import com.brarora.mvpkit.core.util.tools.getSpotlightForScreen
import com.getkeepsafe.taptargetview.TapTargetSequence
import dev.shreyaspatil.MaterialDialog.MaterialDialog
import kotlinx.android.parcel.Parcelize
import kotlinx.android.synthetic.main.activity_add_mood.*
import org.joda.time.DateTime

/**
 * Runs in one of two modes chosen from the intent. If a Health extra is present it edits that
 * entry; otherwise it creates a new one. Every successful save or delete waits for the button's
 * success callback, then sets result code 12 and finishes.
 */
class AddHealthActivity : MoodBitesActivity(R.layout.activity_add_mood) {

    /**
     * Assigned in setup(); reading it before that throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: AddHealthViewModel

    companion object {
        /**
         * Builds a create-mode intent carrying the initial picker time in millis and the options,
         * but no Health. Default arguments are evaluated per call, so the default date is the
         * moment the intent is built.
         */
        fun newInstance(
            dateTimeMillis: Long = DateTime.now().millis,
            options: AddHealthOptions = AddHealthOptions(),
            context: Context = BaseApplication.appContext,
        ): Intent {
            val intent = Intent(
                context,
                AddHealthActivity::class.java
            )
            intent.putExtra(
                DATE_EXTRA,
                dateTimeMillis
            )
            intent.putExtra(
                OPTIONS,
                options
            )
            return intent
        }

        /**
         * Builds an edit-mode intent holding only the Health, so getOptions() returns null and the
         * date picker mode is left untouched.
         */
        fun newInstance(
            health: Health,
            context: Context = BaseApplication.appContext,
        ): Intent {
            val intent = Intent(
                context,
                AddHealthActivity::class.java
            )
            intent.putExtra(
                MOOD_EXTRA,
                health
            )
            return intent
        }

        /**
         * The keys are private, so intents for this screen are expected to come from the
         * newInstance builders.
         */
        private const val MOOD_EXTRA = "mood-extra"
        private const val DATE_EXTRA = "date-extra"
        private const val OPTIONS = "options"
    }

    override fun setup() {
        super.setup()
        viewModel =
            ViewModelProvider(this).get(AddHealthViewModel::class.java)
    }

    override fun setupViews() {
        // Each read of moodExtra parses the intent extra again; the !! relies on the extra still
        // being a Health between the check and the second read.
        if (moodExtra != null) {
            setupWithMood(moodExtra!!)
        } else {
            setupWithoutMood()
        }

        // Logs either a create-started or an update-started event, matching the mode chosen just
        // above.
        if (moodExtra == null) {
            viewModel.logCreateMoodStarted()
        } else {
            viewModel.logUpdateMoodStarted()
        }
        addBounce(findViewById(R.id.btDelete))

        val options =
            getOptions()

        // Options are only present for create-mode intents; a false flag selects TIME mode, true
        // selects DATE.
        if (options != null) {
            val pickerMode =
                if (options.isDatePickerInDateSelectMode) DatePickerView.DisplayMode.DATE else DatePickerView.DisplayMode.TIME
            datePicker.setPickerMode(pickerMode)
        }
        // The spotlight needs the remote flag to be true and is further guarded by doOnce under
        // the given key.
        RemoteConfigManager.ABTest("coreLoopSpotlightEnabled") {
            if (it) {
                doOnce("addMoodCoreLoopSpotlight") {
                    showCoreLoopSpotlight()
                }
            }
        }
    }

    override fun attachListeners() {
        btAddMood.setOnClickListener {
            // With no completed metric and no symptoms, the screen just closes without writing,
            // even in edit mode, so an existing entry stays as it was.
            if (!wellbeingSelector.areAnyMetricsCompleted() && symptomPicker.getSymptoms().isEmpty()) {
                finish()
                return@setOnClickListener
            }

            // Edit path: delete is hidden while the update runs, and the error callback brings it
            // back and clears the loading state.
            moodExtra?.let { mood ->
                btDelete.visibility = View.GONE
                val metrics = wellbeingSelector.metrics
                disposeOnDestroy(
                    viewModel.updateMood(
                        uuid = mood.uuid,
                        metrics = metrics,
                        symptoms = symptomPicker.getSymptoms(),
                        notes = etNotes.text.toString(),
                        time = datePicker.getDate()
                    ).subscribe({
                        btAddMood.success {
                            setResult(12)
                            finish()
                        }
                    }, {
                        btAddMood.setLoading(false)
                        btDelete.visibility = View.VISIBLE
                    }))
            } ?: run {
                // Create path: metrics, symptoms, notes and picker date go to createMood, with the
                // subscription tied to the activity's lifetime via disposeOnDestroy.
                val metrics = wellbeingSelector.metrics
                disposeOnDestroy(
                    viewModel.createMood(
                        metrics = metrics,
                        symptoms = symptomPicker.getSymptoms(),
                        notes = etNotes.text.toString(),
                        time = datePicker.getDate()
                    ).subscribe {
                        btAddMood.success {
                            setResult(12)
                            finish()
                        }
                    }
                )
            }
            // Runs after either branch has subscribed, switching the button into its loading
            // state.
            btAddMood.setLoading(true)
        }

        // Saves the chosen metric types to the cache and adds their sections. Because the cache is
        // saved, the next create-mode screen starts with the same sections, since setupWithoutMood
        // reads from it.
        wellbeingSelector.onMetricTypesSelected = { trackedWellbeingMetricTypes ->
            TrackedWellbeingMetricsCache.setSelection(trackedWellbeingMetricTypes)
            wellbeingSelector.addMetricsSections(trackedWellbeingMetricTypes)
        }
    }

    /**
     * Yields the extra only when it is a Health; a missing extra or any other Parcelable gives
     * null, which means create mode.
     */
    private val moodExtra: Health?
        private get() {
            val data =
                intent.getParcelableExtra<Parcelable>(MOOD_EXTRA)
            return if (data is Health) {
                data
            } else null
        }

    /**
     * Falls back to 0 when absent, which setupWithoutMood turns into DateTime(0), the Unix epoch.
     */
    private fun getDateExtra(): Long {
        return intent.getLongExtra(DATE_EXTRA, 0)
    }
    private fun getOptions(): AddHealthOptions? {
        return intent.getParcelableExtra(OPTIONS)
    }

    /**
     * Builds a single-target tap sequence that treats taps on the outer circle as cancel and
     * continues after a cancel.
     */
    fun showCoreLoopSpotlight() {
        TapTargetSequence(this)
            .targets(
                getSpotlightForScreen(
                    R.string.core_loop_spotlight_first_add_mood_title,
                    R.string.core_loop_spotlight_first_add_mood_subtitle
                )
            )
            .considerOuterCircleCanceled(true)
            .continueOnCancel(true)
            .start()
    }

    private fun setupWithMood(mood: Health) {
        // Adds sections only for the metric types the entry already has, then preselects each
        // section's rating from the stored value returned by logRatingFor.
        val existingMetrics = mood.wellbeing.metrics.map { it.type }
        val addedMetricsSections = wellbeingSelector.addMetricsSections(existingMetrics)
        addedMetricsSections.forEach { trackableMetricSection ->
            trackableMetricSection.logRatingSelector.selectValue(
                mood.logRatingFor(
                    trackableMetricSection.getWellbeingMetricType()
                )
            )
        }
        tvTitle.text = getString(R.string.update_mood).lowercase()
        symptomPicker.setSymptoms(mood.symptoms)
        etNotes.setText(mood.notes)
        // The picker starts at the entry's creation time, and updateMood later receives
        // datePicker.getDate(), so the time is kept unless the user changes it.
        datePicker.setDate(mood.creationDateTime())
        btAddMood.setText(R.string.update_mood)
        btDelete.visibility = View.VISIBLE
        btDelete.setOnClickListener { deleteMood(mood) }
    }

    /**
     * Deletion only happens from the dialog's positive button; cancelling merely dismisses the
     * dialog.
     */
    private fun deleteMood(mood: Health) {
        val materialDialog = MaterialDialog.Builder(this)
            .setTitle(getString(R.string.delete_mood))
            .setMessage(getString(R.string.are_you_sure_delete_mood))
            .setCancelable(true)
            .setPositiveButton(getString(R.string.delete)) { dialogInterface, _ ->
                dialogInterface.dismiss()
                // Delete is hidden and loading is shown before the request, so the action cannot
                // be repeated while it runs.
                btDelete.visibility = View.GONE
                btAddMood.setLoading(true)
                disposeOnDestroy(
                    viewModel.deleteMood(uuid = mood.uuid).subscribe {
                        btAddMood.success {
                            setResult(12)
                            finish()
                        }
                    }
                )
            }
            .setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .build()
        materialDialog.show()
    }

    private fun setupWithoutMood() {
        // Unlike edit mode, the sections come from the cached selection rather than from an entry.
        tvTitle.text = getString(R.string.add_mood).lowercase()
        datePicker.setDate(DateTime(getDateExtra()))
        btDelete.visibility = View.GONE
        wellbeingSelector.addMetricsSections(TrackedWellbeingMetricsCache.getSelection())
    }

    /**
     * Parcelable so it can travel as an intent extra; the default false leaves the picker in TIME
     * mode.
     */
    @Parcelize
    data class AddHealthOptions(
        val isDatePickerInDateSelectMode: Boolean = false,
    ) : Parcelable
}
