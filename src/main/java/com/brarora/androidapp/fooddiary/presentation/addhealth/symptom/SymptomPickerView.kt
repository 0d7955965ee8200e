/*
 * Compound view that lists chosen symptoms in a wrapping, centred flex layout and has a button
 * that opens AddSymptomBottomSheet. A symptom added in the sheet flows through onSymptomAdded, and
 * a removal from the adapter flows through onSymptomRemoved. Each path updates both the view model
 * and the adapter, so the displayed list and getSymptoms stay in step. getSymptoms reads from the
 * view model, not the adapter.
 */
package com.brarora.androidapp.fooddiary.presentation.addhealth.symptom

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthSymptomAdapter
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.util.tools.getFragmentManager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class SymptomPickerView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * One sheet instance lives for the life of this view and is reused on every tap. Its listener
     * is attached once, in setupViews.
     */
    private val addSymptomBottomSheet = AddSymptomBottomSheet()
    private val viewModel = SymptomPickerViewViewModel()

    private val symptomAdapter: AddHealthSymptomAdapter =
        AddHealthSymptomAdapter { previouslyAddedSymptom ->
            onSymptomRemoved(symptom = previouslyAddedSymptom)
        }

    init {
        inflate(context, R.layout.view_symptom_picker, this)
        addBounce(
            findViewById<ImageView>(R.id.btAddSymptom)
        )
        setupViews()
        attachListeners()
    }

    private fun setupViews() {
        addSymptomBottomSheet.setListener { onSymptomAdded(it) }

        val recyclerView: RecyclerView = findViewById(R.id.rvSymptoms)
        recyclerView.adapter = symptomAdapter
        // ROW direction with CENTER justification lays symptoms out left to right, wrapping onto
        // new rows that are centred.
        val flexboxLayoutManager = FlexboxLayoutManager(recyclerView.context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.CENTER
        }
        recyclerView.layoutManager = flexboxLayoutManager
    }

    private fun attachListeners() {
        findViewById<ImageView>(R.id.btAddSymptom).setOnClickListener {
            // With no fragment manager the tap does nothing. showNow commits synchronously, so
            // isAdded is already true for a quick second tap, which keeps the same fragment from
            // being added twice.
            context.getFragmentManager()?.let {
                if (!addSymptomBottomSheet.isAdded) {
                    addSymptomBottomSheet.showNow(
                        it,
                        ADD_SYMPTOM_BOTTOM_SHEET_TAG
                    )
                }
            }
        }
    }

    /**
     * Replaces, rather than merges, the contents of both the view model and the adapter.
     */
    fun setSymptoms(symptoms: List<Symptom>) {
        viewModel.setSymptoms(symptoms)
        symptomAdapter.setData(symptoms)
    }

    fun getSymptoms() = viewModel.getSymptoms()

    private fun onSymptomAdded(symptom: Symptom) {
        viewModel.addSymptom(symptom)
        symptomAdapter.addSymptom(symptom = symptom)
    }

    private fun onSymptomRemoved(symptom: Symptom) {
        viewModel.removeSymptom(symptom = symptom)
        symptomAdapter.removeSymptom(symptom)
    }

    companion object {
        private const val ADD_SYMPTOM_BOTTOM_SHEET_TAG = "add_symptom_bottom_sheet"
    }
}
