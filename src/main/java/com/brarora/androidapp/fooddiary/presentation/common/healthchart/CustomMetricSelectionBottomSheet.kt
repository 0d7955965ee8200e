/*
 * Bottom sheet dialog holding a vertical list of metric types. Picking a type calls
 * onMetricTypeSelected and then closes the sheet. setupWith only fills the adapter, so it works
 * before the view exists, and setup later attaches that adapter to the RecyclerView.
 */
package com.brarora.androidapp.fooddiary.presentation.common.healthchart

import android.app.Dialog
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.mvpkit.core.presentation.base.BaseBottomSheetDialogFragment
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog

class CustomMetricSelectionBottomSheet : BaseBottomSheetDialogFragment(R.layout.bottom_sheet_custom_metrics_selection) {
    /**
     * No-op by default. The owner assigns it, and it is read only when a row is tapped.
     */
    var onMetricTypeSelected: (WellbeingMetricType) -> Unit = {}

    /**
     * The adapter is created together with the fragment, so data passed to setupWith is kept until
     * setup attaches the adapter. The lambda reads onMetricTypeSelected when it runs, so a
     * callback assigned later still takes effect.
     */
    private val metricAdapter = CustomMetricSelectionAdapter {
        onMetricTypeSelected(it)
        dismiss()
    }

    override fun getTheme(): Int = R.style.TransparentBottomSheetDialogTheme

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Once the dialog is shown, the sheet is forced to fully expanded instead of its default
        // starting state.
        dialog.setOnShowListener {
            dialog.behavior.setState(BottomSheetBehavior.STATE_EXPANDED)
        }
        return dialog
    }

    override fun setup() {
        super.setup()
        // This requires setup to run after the fragment's view has been created; otherwise view!!
        // throws.
        view!!.findViewById<RecyclerView>(R.id.rvMetrics).run {
            layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = metricAdapter
        }

    }
    fun setupWith(metricTypes: Set<WellbeingMetricType>) {
        metricAdapter.setData(metricTypes.toList())
    }
}
