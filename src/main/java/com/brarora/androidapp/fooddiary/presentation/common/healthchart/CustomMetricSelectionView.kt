/*
 * A clickable chip that shows the icon and colored name of the selected metric type. Tapping it
 * opens a bottom sheet that lists the types. A choice made in the sheet goes to
 * onMetricTypeSelected and redraws the chip. setupWith must be called to fill the sheet and set
 * the first display, and it hides the chip when the set is empty.
 */
package com.brarora.androidapp.fooddiary.presentation.common.healthchart

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.debounce
import com.brarora.mvpkit.core.util.tools.getFragmentManager
import com.brarora.mvpkit.core.util.tools.setVisibleIf
import com.lb.auto_fit_textview.AutoResizeTextView

class CustomMetricSelectionView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    var onMetricTypeSelected: (WellbeingMetricType) -> Unit = {}

    init {
        inflate(context, R.layout.view_custom_metric_selection, this)

        addSmallBounce()
        attachListeners()
    }

    /**
     * Lazy, so the sheet is created the first time setupWith or a click needs it. After that the
     * same instance is reused, and its data and callback carry over between shows.
     */
    internal val metricSelectionBottomSheet: CustomMetricSelectionBottomSheet by lazy {
        CustomMetricSelectionBottomSheet()
    }


    fun setupWith(metricTypes: Set<WellbeingMetricType>, selectedType: WellbeingMetricType) {
        // An empty set hides the chip, but the selected type is still drawn, so the chip is
        // correct if a later call shows it again.
        setVisibleIf(metricTypes.isNotEmpty())
        setupView(selectedType)
        // Assigned again on every setupWith. The outer onMetricTypeSelected is read when a
        // selection happens, so replacing it later still works.
        metricSelectionBottomSheet.onMetricTypeSelected = {
            onMetricTypeSelected(it)
            setupView(it)
        }
        metricSelectionBottomSheet.setupWith(metricTypes)
    }

    private fun setupView(selectedType: WellbeingMetricType) {
        val icon = findViewById<ImageView>(R.id.icon)
        icon.setImageResource(selectedType.iconRes)
        icon.backgroundTintList = ColorStateList.valueOf(BaseApplication.getColor(selectedType.colorRes))
        val name = findViewById<AutoResizeTextView>(R.id.name)
        name.setText(selectedType.nameRes)
        name.setTextColor(BaseApplication.getColor(selectedType.colorRes))
    }

    private fun attachListeners() {
        setOnClickListener {
            // If no fragment manager can be found from the context, the click does nothing.
            debounce {
                context.getFragmentManager()?.let {
                    metricSelectionBottomSheet.show(it, "metricSelectionBottomSheet")
                }
            }
        }
    }

}
