/*
 * A bottom-sheet dialog for logging food. The user can search by text, pick from suggestions, scan
 * a barcode or open the full add-food screen, while a time chip sets when the food was eaten and
 * which meal it belongs to. The companion keeps one lazily created dialog, and every show call
 * reuses it: it displays the dialog, then passes the time to setupWithTime. If the views are not
 * inflated yet, that time is parked in setupBlock and applied later in setup. Scanner results
 * return through onActivityResult, are checked as UPC and then looked up through the view model.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.dialog

import android.content.Intent
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.usecase.qr.CheckBarcodeUsecase
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.common.zxing.CaptureActivityPortrait
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.mvpkit.core.presentation.base.BaseActivity
import com.brarora.mvpkit.core.presentation.base.BaseDialogFragment
import com.brarora.mvpkit.core.util.tools.doOnce
import com.brarora.mvpkit.core.util.tools.getSpotlightHighlight
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.google.zxing.integration.android.IntentIntegrator
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.dialog_add_food.*
import org.joda.time.DateTime

class AddFoodDialog : BaseDialogFragment(R.layout.dialog_add_food) {

    companion object {

        /**
         * One instance is shared by every show call, so fields such as setupBlock and viewModel
         * carry over between showings.
         */
        private val addFoodDialog: AddFoodDialog by lazy {
            AddFoodDialog()
        }

        fun show(time: DateTime = DateTime.now()) {
            // show commits the fragment before setupWithTime runs, so on a first showing the views
            // may not exist yet.
            addFoodDialog.show(BaseActivity.currentActivity.supportFragmentManager, "addFoodDialog")
            addFoodDialog.setupWithTime(time)
        }

        /**
         * Converts epoch milliseconds to a DateTime and delegates to the other overload.
         */
        fun show(millis: Long) {
            this.show(DateTime(millis))
        }
    }

    private val analyticsManager = AnalyticsManager.default

    /**
     * Assigned in setup; any use before setup throws.
     */
    private lateinit var viewModel: AddFoodDialogViewModel

    // Runs during setup; holds work requested before the view existed
    private var setupBlock = {}

    override fun getTheme(): Int = R.style.TransparentBottomSheetDialogTheme

    override fun setup() {
        viewModel = ViewModelProvider(this).get(AddFoodDialogViewModel::class.java)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Runs after viewModel is assigned, replaying whatever setupWithTime deferred.
        setupBlock()

        // The spotlight waits until the dialog is actually visible, is gated by the remote A/B
        // flag, and is wrapped in doOnce under its key.
        dialog?.setOnShowListener {
            RemoteConfigManager.ABTest("coreLoopSpotlightEnabled") { enabled ->
                if (enabled) {
                    doOnce("addFoodCoreLoopSpotlight") {
                        showCoreLoopSpotlight()
                    }
                }
            }
        }
    }

    override fun attachListeners() {
        search.onInputChanged = { suggestions.setFilter(it) }
        search.onSearchFoodClicked = { onSearchFood(it) }
        search.onScanBarcodeClicked = { startScanQRFlow() }

        suggestions.onSearchClicked = { onSearchFood(it) }
        // With a spotlight controller present and no first food logged yet, the dialog is
        // dismissed before the controller is notified; onAddFood still runs in every case.
        suggestions.onFoodAdded = {
            (requireActivity() as? MainActivity)?.coreLoopSpotlightController?.let { spotlight ->
                if (!spotlight.wasFirstFoodLogged()) {
                    this@AddFoodDialog.dismiss()
                }
                spotlight.onFoodLogged()
            }
            onAddFood(it)
        }
        // Passes the chip's selected time in millis so the created food keeps the chosen time;
        // request code 0 goes to the activity, not this fragment.
        suggestions.onCreateFoodClicked = {
            dismiss()
            requireActivity().startActivityForResult(AddFoodActivity.newInstance(timePickerChip.selectedDateTime.millis), 0)
        }
        suggestions.onEditFoodClicked = {
            dismiss()
            startActivity(
                AddFoodActivity.newInstance(
                    it,
                    timePickerChip.selectedDateTime.millis
                )
            )
        }

        // While the chip's picker is open, suggestions and search are hidden; both a selection and
        // a cancel bring them back.
        timePickerChip.onChipClick = {
            suggestions.hide()
            search.hide()
        }
        timePickerChip.onSelectionMade = { _, _ ->
            suggestions.show()
            search.show()
        }
        timePickerChip.onCancelled = {
            suggestions.show()
            search.show()
        }
    }

    override fun attachDestroyObservers() {
        search.clearInput()

        // Each emission is a pair destructured into frequent and suggested lists; the subscription
        // lives until destroy.
        viewModel
            .getSuggestions()
            .subscribe { (frequentFoods, suggestedFoods) ->
                suggestions.setup(frequentFoods, suggestedFoods)
            }
            .disposeOnDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Clears the query whenever the dialog resumes, for example after returning from the
        // scanner or the add-food screen.
        search.clearInput()
    }

    @Deprecated("Deprecated in Java, but too bad, we need it")
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Returns null for request codes the scanner did not start, and contents are null when a
        // scan was cancelled; both cases are ignored.
        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        if (scanResult != null && scanResult.contents != null) {
            if (CheckBarcodeUsecase.isUpc(scanResult.contents)) {
                getFoodByBarcode(scanResult.contents)
            } else {
                Toasty.error(requireActivity(), getString(R.string.invalid_upc), Toast.LENGTH_LONG).show()
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // Private
    //----------------------------------------------------------------------------------------------

    fun setupWithTime(dateTime: DateTime) {
        // The synthetic view lookup is null before inflation, so the block captures dateTime and
        // setup replays it.
        if (timePickerChip == null) {
            setupBlock = {
                timePickerChip.setup(baseDateTime = dateTime)
                search.clearInput()
            }
        } else {
            timePickerChip.setup(baseDateTime = dateTime)
            search.clearInput()
        }
    }

    private fun onSearchFood(query: String) {
        suggestions.hide()
        search.setLoading(true)
        // The chip is disabled on subscribe so the time can't change mid-search; doFinally
        // restores the UI on success, error or disposal. The search is disposed on pause.
        viewModel
            .searchFoods(query)
            .doOnSubscribe { timePickerChip.isEnabled = false }
            .doFinally {
                suggestions.show()
                search.setLoading(false)
                timePickerChip.isEnabled = true
            }
            .subscribe({
                // An empty result shows a warning but is still passed to setResults.
                if (it.isEmpty()) {
                    Toasty.warning(requireContext(), getString(R.string.no_results), Toast.LENGTH_SHORT).show()
                }
                suggestions.setResults(it)
            }, {
                Toasty.warning(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
            })
            .disposeOnPause()
    }

    /**
     * Reads the chip's time and meal at call time; the subscription is disposed only on destroy,
     * so it survives pause.
     */
    private fun onAddFood(template: FoodTemplate) = viewModel
        .addFood(
            template,
            timePickerChip.selectedDateTime,
            timePickerChip.getSelectedMeal()
        )
        .subscribe({
            Toasty.success(requireContext(), R.string.food_added, Toast.LENGTH_SHORT).show()
        }, {
            Toasty.warning(requireContext(), R.string.something_went_wrong, Toast.LENGTH_SHORT).show()
        })
        .disposeOnDestroy()

    private fun startScanQRFlow() {
        analyticsManager.logEvent("scanFoodBarcode")

        // Starting the scan from the fragment routes the result back to this dialog's
        // onActivityResult; the portrait capture activity is used with orientation locked and no
        // beep.
        IntentIntegrator
            .forSupportFragment(this@AddFoodDialog)
            .setBeepEnabled(false)
            .setOrientationLocked(true)
            .setCaptureActivity(CaptureActivityPortrait::class.java)
            .initiateScan()
    }

    /**
     * Uses the same loading toggles as search but is disposed on destroy. A found template is
     * logged and added right away, and any error is reported as food not found.
     */
    private fun getFoodByBarcode(barcode: String) {
        viewModel
            .getFoodByQR(barcode)
            .doFinally {
                timePickerChip.isEnabled = true
                suggestions.show()
                search.setLoading(false)
            }
            .doOnSubscribe {
                timePickerChip.isEnabled = false
                suggestions.hide()
                search.setLoading(true)
            }
            .subscribe({
                analyticsManager.logEvent("createdBarcodeFood", "title" to it.sanitizedName())
                onAddFood(it)
            }, {
                Toasty.warning(requireContext(), R.string.food_not_found, Toast.LENGTH_SHORT).show()
            })
            .disposeOnDestroy()
    }

    // Spotlight

    private fun showCoreLoopSpotlight() {
        // A single-target sequence highlighting foodName inside the dialog's window; a tap outside
        // counts as a cancel, and the sequence continues.
        TapTargetSequence(dialog)
            .targets(
                getSpotlightHighlight(
                    foodName,
                    R.string.core_loop_spotlight_add_food_title,
                    R.string.core_loop_spotlight_add_food_subtitle
                )
            )
            .considerOuterCircleCanceled(true)
            .continueOnCancel(true)
            .start()
    }
}
