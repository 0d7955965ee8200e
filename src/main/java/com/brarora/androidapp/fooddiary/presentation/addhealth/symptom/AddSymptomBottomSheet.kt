/*
 * Lets the user enter or pick a symptom name and a severity, saves the name as a user symptom
 * through the view model, and hands the built Symptom to a listener. setup creates the view model,
 * which is lateinit, so any hook that runs before it would throw. Each time the sheet shows, the
 * form is reset. The add button validates the name and saves it, and only on success notifies the
 * listener and clears the form. Suggestion names from the view model are fed into the autocomplete
 * field's adapter.
 */
package com.brarora.androidapp.fooddiary.presentation.addhealth.symptom

import android.content.Context
import android.view.WindowManager
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.SymptomTemplate
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingSectionView
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.presentation.base.BaseBottomSheetDialogFragment
import com.github.florent37.viewanimator.ViewAnimator
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class AddSymptomBottomSheet : BaseBottomSheetDialogFragment(R.layout.bottom_sheet_add_symptoms) {

    private lateinit var viewModel: AddSymptomBottomSheetViewModel
    private var listener: ((Symptom) -> Unit)? = null

    override fun setup() {
        viewModel = ViewModelProvider(this).get(AddSymptomBottomSheetViewModel::class.java)

        // Resizing the window when the keyboard opens keeps the input field and button visible
        // above it.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        addBounce(
            requireView().findViewById<TextView>(R.id.btAdd)
        )
    }

    override fun attachListeners() {
        // The same fragment instance can be shown again and again, so clearing here drops whatever
        // was typed in an earlier session. Forcing STATE_EXPANDED shows the whole form instead of
        // only the peek height.
        dialog?.setOnShowListener {
            clear()
            (dialog as BottomSheetDialog).behavior.state = BottomSheetBehavior.STATE_EXPANDED
        }

        requireView().findViewById<TextView>(R.id.btAdd).setOnClickListener {
            val selectedSymptom = requireView().findViewById<AutoCompleteTextView>(R.id.etSymptom).text

            // isBlank also rejects names that are only whitespace. Such a name shows an error
            // banner and nothing is saved.
            if (selectedSymptom.isBlank()) {
                Alerts.showErrorBanner(requireActivity(), message = getString(R.string.error_blank_symptom_name))
                return@setOnClickListener
            }

            // The view model lowercases the name before inserting it. The listener still receives
            // the text exactly as typed, because getSymptom reads the field.
            viewModel.createUserSymptom(requireView().findViewById<AutoCompleteTextView>(R.id.etSymptom).text.toString())
                .subscribe({
                    // getSymptom must run before clear() below. Otherwise it would read an empty
                    // name and fall back to a severity of OKAY.
                    listener?.invoke(getSymptom())
                    ViewAnimator
                        .animate(requireView().findViewById<AutoCompleteTextView>(R.id.etSymptom))
                        .duration(1700)
                        .alpha(0F, 1F)
                        .start()
                    clear()
                }, {
                    // On a failed save, only a generic banner is shown. The listener is not called
                    // and the fields keep their values so the user can retry.
                    Alerts.showErrorBanner(requireActivity())
                })
                .disposeOnPause()
        }
    }

    override fun attachObservers() {
        super.attachObservers()
        // The subscription stays open until destroy, so later changes in either repository refresh
        // the suggestions. The context?.let skips the update while the fragment has no context.
        viewModel.getSuggestedSymptoms()
            .subscribe { suggestedSymptoms -> context?.let { setSuggestions(suggestedSymptoms, it) } }
            .disposeOnDestroy()
    }

    fun setListener(listener: (Symptom) -> Unit) {
        this.listener = listener
    }

    private fun clear() {
        requireView().findViewById<AutoCompleteTextView>(R.id.etSymptom).setText("")
        // Clearing the selection means the next getSymptom falls back to OKAY unless the user
        // picks a rating again.
        requireView().findViewById<LogRatingSectionView>(R.id.severitySection).logRatingSelector.run {
            setExpanded(true)
            clearSelection()
        }
    }

    private fun getSymptom(): Symptom {
        return Symptom(
            name = requireView().findViewById<AutoCompleteTextView>(R.id.etSymptom).text.toString(),
            severity = requireView().findViewById<LogRatingSectionView>(R.id.severitySection).logRatingSelector.rating
                ?: LogRating.OKAY,
        )
    }

    private fun setSuggestions(symptomTemplates: List<SymptomTemplate>, context: Context) {
        // Names are shown in normalised form. The view model already removed entries whose
        // normalised names repeat, so the dropdown has no duplicate names.
        val names = symptomTemplates.map { it.normalisedName() }
        val adapter =
            ArrayAdapter(context, android.R.layout.select_dialog_item, names)
        requireView().findViewById<AutoCompleteTextView>(R.id.etSymptom).setAdapter(adapter)
    }
}
