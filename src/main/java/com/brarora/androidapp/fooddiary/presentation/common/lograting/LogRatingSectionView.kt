/*
 * A header with an icon and a title around a LogRatingSelectorView, set up from XML attributes or
 * later from a WellbeingMetricType. Attribute values are applied in init, and setupWith then
 * replaces the icon, tint, title and expansion. If setupWith cannot find the inflated views, it
 * stores the setup in block and runs it when the view is attached. Both paths call setExpanded on
 * the selector inside post, so it runs later from the UI thread's queue.
 */
package com.brarora.androidapp.fooddiary.presentation.common.lograting

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.mvpkit.core.presentation.base.BaseApplication

class LogRatingSectionView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {
    /**
     * Set only by setupWith; calling getWellbeingMetricType before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var wellbeingMetricType: WellbeingMetricType
    /**
     * Setup deferred by setupWith, empty by default. It is never reset, so every re-attach runs it
     * again.
     */
    private var block: () -> Unit = {}

    init {
        inflate(context, R.layout.view_mood_log_rating_section, this)

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.LogRatingSectionView)

        val icon = attributes.getDrawable(R.styleable.LogRatingSectionView_icon)
        val title = attributes.getString(R.styleable.LogRatingSectionView_text)
        val expanded = attributes.getBoolean(R.styleable.LogRatingSectionView_expanded, false)

        findViewById<ImageView>(R.id.ivIcon).setImageDrawable(icon)
        findViewById<TextView>(R.id.tvTitle).text = title
        // Posted so that setExpanded runs after construction; expanded is false when the attribute
        // is absent.
        post {
            findViewById<LogRatingSelectorView>(R.id.logRatingSelector).setExpanded(expanded)
        }

        // The TypedArray must be recycled, and every value it is needed for is read above.
        attributes.recycle()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        block()
    }

    override fun setEnabled(enabled: Boolean) {
        // Only the selector is toggled; super is not called, so this view's own enabled flag stays
        // the same.
        logRatingSelector.isEnabled = enabled
    }

    fun setupWith(type: WellbeingMetricType, isExpanded: Boolean = false, isQuestion: Boolean = true) {
        wellbeingMetricType = type
        // The absence of ivIcon is the test for whether the inflated views exist yet.
        if (findViewById<ImageView>(R.id.ivIcon) == null) {
            // Views are not available yet; run the setup once attached to the window
            this.block =  { setupWithSetup(this, isQuestion, type, isExpanded) }
        } else {
            setupWithSetup(this, isQuestion, type, isExpanded)
        }
    }

    private fun setupWithSetup(logRatingSectionView: LogRatingSectionView, question: Boolean, type: WellbeingMetricType, default: Boolean) {
        logRatingSectionView.post {
            findViewById<ImageView>(R.id.ivIcon).apply {
                setImageResource(type.iconRes)
                backgroundTintList = ColorStateList.valueOf(
                    BaseApplication.getColor(type.colorRes)
                )
            }
            findViewById<TextView>(R.id.tvTitle).apply {
                // With question set, the metric name is placed into
                // add_health_metric_rating_pattern; otherwise the plain name is shown.
                text = if (question) BaseApplication.getString(R.string.add_health_metric_rating_pattern, BaseApplication.getString(type.nameRes)) else BaseApplication.getString(type.nameRes)
            }
            findViewById<LogRatingSelectorView>(R.id.logRatingSelector).setExpanded(default)
        }
    }

    val logRatingSelector: LogRatingSelectorView get() = findViewById<LogRatingSelectorView>(R.id.logRatingSelector)

    fun getWellbeingMetricType() = wellbeingMetricType
}
