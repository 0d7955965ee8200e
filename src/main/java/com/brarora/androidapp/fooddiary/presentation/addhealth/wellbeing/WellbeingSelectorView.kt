/*
 * A LinearLayout that lets the user pick wellbeing metric types in a bottom sheet and rate each
 * chosen type in its own rating section. Tapping the choose button shows the sheet. The sheet's
 * picks are sorted and passed to onMetricTypesSelected. addMetricsSections replaces all sections
 * in metricsHost and links their listeners, and metrics and areAnyMetricsCompleted read the
 * ratings back from those child views.
 */
package com.brarora.androidapp.fooddiary.presentation.addhealth.wellbeing

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.view.children
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingSectionView
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingSelectorView
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.debounce
import com.brarora.mvpkit.core.util.tools.getFragmentManager
import com.github.florent37.viewanimator.ViewAnimator

class WellbeingSelectorView : LinearLayout {

    /**
     * One sheet instance is created with the view and reused for every tap of the choose button.
     */
    private val pickMetricsSheet = WellbeingMetricSelectionBottomSheet()

    var onMetricTypesSelected: (types: List<WellbeingMetricType>) -> Unit = {}

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        inflate(context, R.layout.view_wellbeing_selector, this)
        addSmallBounce(findViewById<ImageView>(R.id.btChooseMetrics))
        attachListeners()
    }

    /**
     * Returns true if at least one section has a rating. Children that are not
     * LogRatingSectionView are ignored.
     */
    fun areAnyMetricsCompleted() = findViewById<LinearLayout>(R.id.metricsHost)
        .children
        .filterIsInstance<LogRatingSectionView>()
        .any { it.logRatingSelector.rating != null }

    /**
     * Rebuilt from the child views on every read. Unrated sections are skipped, so three sections
     * with one rating give a one-item list, in view order.
     */
    val metrics: List<WellbeingMetric>
        get() = findViewById<LinearLayout>(R.id.metricsHost)
            .children
            .filterIsInstance<LogRatingSectionView>()
            .mapNotNull {
                it.logRatingSelector.rating?.let { rating ->
                    WellbeingMetric(it.getWellbeingMetricType(), rating)
                }
            }
            .toList()

    fun addMetricsSections(metricTypes: List<WellbeingMetricType>): List<LogRatingSectionView> {
        val metricSections = mutableListOf<LogRatingSectionView>()
        val hostView = findViewById<LinearLayout>(R.id.metricsHost)
        // Hidden before the rebuild so the swap is not seen until the fade-in below runs.
        hostView.alpha = 0f
        // Each call replaces the earlier sections rather than adding to them.
        hostView.removeAllViews()
        metricTypes.forEachIndexed { index, type ->
            LogRatingSectionView(hostView.context, null).apply {
                // The posted block runs after the loop finishes, so metricSections already holds
                // every section when indexOf is called.
                post {
                    this.logRatingSelector.setListener(object : LogRatingSelectorView.LogRatingListener {
                        // Expands the next section that has no rating yet
                        override fun onRatingSelected(logRating: LogRating) {
                            // For example, with four sections where the second is rated and the
                            // third already has a rating, the fourth is expanded. Rating the last
                            // section expands nothing.
                            val index = metricSections.indexOf(this@apply)
                            if (index < metricSections.lastIndex) {
                                for (i in index + 1..metricSections.lastIndex) {
                                    if (metricSections[i].logRatingSelector.rating == null) {
                                        metricSections[i].logRatingSelector.setExpanded(true)
                                        break
                                    }
                                }
                            }
                        }

                        override fun onExpanded() {
                            // Expanding one section collapses all the others, so only one stays
                            // open.
                            metricSections.filter { it != this@apply }
                                .forEach { it.logRatingSelector.setExpanded(false) }
                        }
                    })
                }
                // The second argument is true only for the first type.
                setupWith(type, index == 0)
                metricSections.add(this)
                hostView.addView(this)
            }
        }
        // Fades in and grows vertically from zero over 500 ms.
        ViewAnimator.animate(findViewById<LinearLayout>(R.id.metricsHost))
            .alpha(0F, 1F)
            .scaleY(0F, 1F)
            .duration(500)
            .start()
        return metricSections
    }

    private fun attachListeners() {
        // Sorting by ordinal gives enum declaration order, whatever order the user picked in.
        pickMetricsSheet.onMetricTypesSelected = { types ->
            onMetricTypesSelected(types.sortedBy { it.ordinal })
            pickMetricsSheet.dismiss()
        }
        findViewById<ImageView>(R.id.btChooseMetrics).setOnClickListener {
            debounce {
                // If no fragment manager is found, the tap does nothing.
                context.getFragmentManager()?.let { fm ->
                    pickMetricsSheet.show(fm, "pickMetricsSheet")
                }
            }
        }
    }
}
