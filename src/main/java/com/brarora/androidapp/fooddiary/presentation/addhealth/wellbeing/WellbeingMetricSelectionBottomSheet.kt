/*
 * Shows a bottom sheet where the user picks which wellbeing metric types to track, as toggleable
 * pills in a wrapping, centered flex layout. Each time the sheet resumes, it loads the non-hidden
 * metric types and restores the saved selection from TrackedWellbeingMetricsCache. Every toggle
 * passes through handleSelection, which enforces a remotely configured count limit for non-pro
 * users and keeps the last accepted selection so it can roll back. Tapping the select button hands
 * the adapter's current selection to onMetricTypesSelected.
 */
package com.brarora.androidapp.fooddiary.presentation.addhealth.wellbeing

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.TrackedWellbeingMetricsCache
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.presentation.base.BaseBottomSheetDialogFragment
import com.brarora.mvpkit.core.presentation.view.BouncyButtonView
import com.brarora.mvpkit.core.presentation.view.ToggleIconPillAdapter
import com.brarora.mvpkit.core.util.remoteconfig.RemoteConfigManager
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.bottomsheet.BottomSheetDialog

class WellbeingMetricSelectionBottomSheet :
    BaseBottomSheetDialogFragment(R.layout.bottom_sheet_wellbeing_metrics_selection) {

    override fun getTheme(): Int {
        return R.style.TransparentBottomSheetDialogTheme
    }

    /**
     * Called with the adapter's current selection when the select button is tapped; the default
     * does nothing, so the host must assign it to get a result.
     */
    var onMetricTypesSelected: (List<WellbeingMetricType>) -> Unit = {}

    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.getDefault()

    /**
     * The unselected colour blends the secondaryText colour 65% with the metric's own colour 35%,
     * so pills look muted until highlighted in their full metric colour.
     */
    private val metricAdapter by lazy {
        ToggleIconPillAdapter(
            onSelectionChanged = ::handleSelection,
            getIconRes = { it.iconRes },
            getDefaultColor = {
                ColorUtils.blendARGB(
                    BaseApplication.getColor(R.color.secondaryText),
                    BaseApplication.getColor(it.colorRes),
                    0.35f
                )
            },
            getHighlightColor = { BaseApplication.getColor(it.colorRes) }
        )
    }
    /**
     * The last selection that passed the limit check, used to roll back a toggle that a non-pro
     * user is not allowed to make.
     */
    private var previousSelection: ArrayList<WellbeingMetricType> = ArrayList()

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // Always render as expanded
        dialog.setOnShowListener {
            val bSheetBehavior = dialog.behavior
            bSheetBehavior.state = com.google.android.material.bottomsheet.BottomSheetBehavior.STATE_EXPANDED
        }
        return dialog
    }

    override fun setup() {
        super.setup()
        requireView().findViewById<RecyclerView>(R.id.rvMetrics).apply {
            layoutManager = FlexboxLayoutManager(context).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.CENTER
                flexWrap = FlexWrap.WRAP
            }
            adapter = metricAdapter
        }
    }

    override fun setupViews() {
        requireView().findViewById<TextView>(R.id.premiumHint)
            .setVisibleIf(!PayWallUtils.isPro(), View.INVISIBLE)
    }

    override fun onResume() {
        super.onResume()
        metricAdapter.apply {
            // Hidden metric types are filtered out, so they never appear as pills.
            setData(WellbeingMetricType.values().filterNot { metricType -> metricType.hidden })
            setSelection(TrackedWellbeingMetricsCache.getSelection())
        }
        // Resets the rollback baseline to the restored selection, so a rejected toggle returns to
        // what the sheet opened with.
        previousSelection.clear()
        previousSelection.addAll(metricAdapter.getSelection())
        requireView().findViewById<BouncyButtonView>(R.id.selectMetrics).apply {
            // The button can't be tapped with zero metrics selected.
            isEnabled = metricAdapter.getSelection().isNotEmpty()
        }
    }

    override fun attachListeners() {
        requireView().findViewById<BouncyButtonView>(R.id.selectMetrics).setOnClickListener {
            onMetricTypesSelected(metricAdapter.getSelection())
        }
    }

    /**
     * Decides whether a new selection from the adapter is kept or rolled back, and records each
     * accepted selection as the new baseline.
     */
    private fun handleSelection(selection: List<WellbeingMetricType>) {
        requireView().findViewById<BouncyButtonView>(R.id.selectMetrics).isEnabled =
            selection.isNotEmpty()
        // Example: with customWellbeingMetricsProCount set to 3, a fourth selected metric gives
        // size 4 > 3; a pro user keeps it, while a non-pro user is rolled back to the previous
        // three and shown the paywall.
        if (selection.size > remoteConfigManager.getInt("customWellbeingMetricsProCount")) {
            if (PayWallUtils.isPro()) {
                previousSelection.clear()
                previousSelection.addAll(selection)
                metricAdapter.setSelection(selection)
            } else {
                metricAdapter.setSelection(previousSelection)
                PayWallUtils.payWall("customWellbeingMetricsCount")
            }
        } else {
            previousSelection.clear()
            previousSelection.addAll(selection)
            metricAdapter.setSelection(selection)
        }
    }
}
