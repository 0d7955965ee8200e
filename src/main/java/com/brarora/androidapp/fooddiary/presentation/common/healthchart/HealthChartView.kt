/*
 * Draws wellbeing log data as a line chart that switches between a day view and a week view, and
 * between metric types. setData copies the caller's entries into dayMoods and weekMoods. Each
 * rebuild then goes through setupDayView or setupWeekView. These show the matching x-axis label
 * views, fix the x range, keep the selected metric valid for the data present, and hand the map to
 * setupWithMoodDisplayType, which reduces each key's list to one plotted point. selectedView and
 * selectedWellbeingMetric decide what a data change or a metric change rebuilds.
 */
package com.brarora.androidapp.fooddiary.presentation.common.healthchart

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import kotlinx.android.synthetic.main.view_mood_chart.view.*
import me.grantland.widget.AutofitTextView
import org.joda.time.DateTime

open class HealthChartView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    enum class SelectedView {
        DAY,
        WEEK,
    }

    enum class AxisType {
        TIME,
        TIME_PASSED
    }

    private val userConfig = UserConfig()

    private var selectedDay: DateTime? = null
    private var selectedView: SelectedView = SelectedView.DAY
    private var selectedWellbeingMetric: WellbeingMetricType = WellbeingMetricType.MOOD
    /**
     * Keys become x values, but the x range is fixed to 0..23 in the day view and 1..7 in the week
     * view, so keys outside those ranges fall outside the drawn area.
     */
    private val dayMoods: HashMap<Int, List<Health>> = hashMapOf()
    private val weekMoods: HashMap<Int, List<Health>> = hashMapOf()

    private var showAddMoodButton: Boolean = true
    private var axisType = AxisType.TIME

    /**
     * The styled attributes are read before setupViews and onDaySelected because both read
     * showAddMoodButton and axisType. The chart starts in the day view with empty maps, so the
     * no-data view shows until setData is called.
     */
    init {
        inflate(context, R.layout.view_mood_chart, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HealthChartView)

        showAddMoodButton = typedArray.getBoolean(R.styleable.HealthChartView_showAddMoodButton, true)
        axisType = when (typedArray.getInt(R.styleable.HealthChartView_axisType, 0)) {
            0 -> AxisType.TIME
            1 -> AxisType.TIME_PASSED
            else -> TODO("Not Implemented")
        }

        typedArray.recycle()

        setupViews()
        attachListeners()

        onDaySelected()
    }

    /**
     * Replaces the contents of both maps and rebuilds whichever view is selected. selectedDay is
     * overwritten as well, so leaving it out resets it to null and the add button then does
     * nothing.
     */
    fun setData(
        dayMoods: Map<Int, List<Health>>,
        weekMoods: Map<Int, List<Health>>,
        selectedDay: DateTime? = null
    ) {
        this.selectedDay = selectedDay

        this.dayMoods.clear()
        this.dayMoods.putAll(dayMoods)
        this.weekMoods.clear()
        this.weekMoods.putAll(weekMoods)
        refreshChartData()
    }

    private fun setupViews() {
        noData.findViewById<AutofitTextView>(R.id.btAddMood).setVisibleIf(showAddMoodButton)

        SetupLineChartUsecase.invoke(lineChart)
        setupDayWeekToggle()
        // A metric change only rebuilds the current view, and setupMoodDisplayTypeButtons may
        // still replace the choice if that type has no data.
        metricSelector.onMetricTypeSelected = { metricType ->
            selectedWellbeingMetric = metricType
            refreshChartData()
        }
    }

    /**
     * Drives the toggle by index (0 for day, 1 for week) instead of calling onDaySelected or
     * onWeekSelected directly.
     */
    fun selectView(selectedView: SelectedView) {
        when (selectedView) {
            SelectedView.DAY -> dayWeekSelector.selectIndex(0)
            SelectedView.WEEK -> dayWeekSelector.selectIndex(1)
        }
    }

    private fun attachListeners() {
        noData.setOnAddMoodClick {
            debounce {
                // With no selectedDay the tap is ignored; otherwise that day's millis are passed
                // to the add screen.
                selectedDay?.let {
                    context.startActivity(AddHealthActivity.newInstance(it.millis))
                }
            }
        }
    }

    private fun setupDayWeekToggle() {
        dayWeekSelector.onDayClicked = {
            if (selectedView != SelectedView.DAY) {
                onDaySelected()
            }
        }
        dayWeekSelector.onWeekClicked = {
            if (selectedView != SelectedView.WEEK) {
                onWeekSelected()
            }
        }
    }

    protected fun onDaySelected() {
        selectedView = SelectedView.DAY
        setupDayView()
    }

    private fun onWeekSelected() {
        selectedView = SelectedView.WEEK
        setupWeekView()
    }

    private fun setupDayView() {
        // An empty map shows the no-data view, but the chart underneath is still rebuilt with an
        // empty data set.
        noData.setVisibleIf(dayMoods.isEmpty())

        // Lists the metric type of every metric in every entry, duplicates included;
        // setupMoodDisplayTypeButtons reduces them with toSet.
        val usedWellbeingMetricTypes = dayMoods.values.flatten().map { it.wellbeing }.flatMap { it.metrics }.map { it.type }

        setupMoodDisplayTypeButtons(usedWellbeingMetricTypes)

        listOf<View>(xAxisWeekMon, xAxisWeekSun, xAxisWeekTimePassed).forEach { it.visibility = View.GONE }

        xAxisDay.setVisibleIf(axisType == AxisType.TIME)
        xAxisDayTimePassed.setVisibleIf(axisType == AxisType.TIME_PASSED)

        val chart = lineChart
        chart.clear()

        // Fixed bounds, so the day axis spans 0 to 23 whatever keys are present.
        chart.xAxis.axisMinimum = 0f
        chart.xAxis.axisMaximum = 23f
        setupWithMoodDisplayType(selectedWellbeingMetric, dayMoods)
    }

    private fun setupWeekView() {
        noData.setVisibleIf(weekMoods.isEmpty())

        val usedWellbeingMetricTypes = weekMoods.values.flatten().map { it.wellbeing }.flatMap { it.metrics }.map { it.type }

        setupMoodDisplayTypeButtons(usedWellbeingMetricTypes)

        val weekStartsOnMonday = userConfig.weekStartsOnMonday()

        listOf<View>(xAxisDay, xAxisDayTimePassed).forEach { it.visibility = View.GONE }
        // Exactly one week label view stays visible: for TIME, the Sunday-first or Monday-first
        // one depending on the user's setting; for TIME_PASSED, the time-passed one.
        xAxisWeekSun.setVisibleIf(weekStartsOnMonday.not() && axisType == AxisType.TIME)
        xAxisWeekMon.setVisibleIf(weekStartsOnMonday && axisType == AxisType.TIME)
        xAxisWeekTimePassed.setVisibleIf(axisType == AxisType.TIME_PASSED)

        val chart = lineChart
        chart.clear()

        chart.xAxis.axisMinimum = 1f
        chart.xAxis.axisMaximum = 7f
        setupWithMoodDisplayType(selectedWellbeingMetric, weekMoods)
    }

    private fun setupWithMoodDisplayType(metricType: WellbeingMetricType, healths: HashMap<Int, List<Health>>) {
        val entries = ArrayList<Entry>()
        // Each key's list is merged into one Health and read for the chosen metric; for example,
        // key 14 with a rating r other than NONE becomes Entry(14f, r.rating).
        healths.forEach { (minute, data) ->
            val rating = MergeHealthsUseCase(data).logRatingFor(metricType)
            // Keys rated NONE are skipped, leaving a gap rather than a point.
            if (rating == LogRating.NONE) {
                return@forEach
            }

            entries.add(Entry(minute.toFloat(), rating.rating))
        }

        // HashMap iteration is not ordered by key, and MPAndroidChart expects a data set's entries
        // sorted by x, so they are sorted first.
        val lineDataSet = LineDataSet(entries.sortedBy { it.x }, "Entries")
        lineDataSet.color = BaseApplication.getColor(metricType.colorRes)
        lineDataSet.lineWidth = 5f
        lineDataSet.setDrawValues(false)

        lineDataSet.setCircleColor(lineDataSet.color)
        lineDataSet.circleRadius = 6f
        lineDataSet.circleHoleRadius = 2f

        lineDataSet.mode = LineDataSet.Mode.HORIZONTAL_BEZIER

        val data = LineData()
        data.addDataSet(lineDataSet)

        // notifyDataSetChanged and invalidate make the chart recompute and redraw with the new
        // data; animateY then grows the points in over 500 ms.
        lineChart.data = data
        lineChart.notifyDataSetChanged()
        lineChart.invalidate()
        lineChart.animateY(500, Easing.EaseInOutQuad)
    }

    private fun refreshChartData() {
        when (selectedView) {
            SelectedView.DAY -> setupDayView()
            SelectedView.WEEK -> setupWeekView()
        }
    }

    /**
     * Keeps the current metric if it has data; otherwise it falls back to the first type found, or
     * to OTHER when there are none, so an empty map always leaves OTHER selected.
     */
    private fun setupMoodDisplayTypeButtons(metricTypes: List<WellbeingMetricType>) {
        if (!metricTypes.contains(selectedWellbeingMetric)) {
            selectedWellbeingMetric = metricTypes.firstOrNull() ?: WellbeingMetricType.OTHER
        }

        metricSelector.setupWith(metricTypes.toSet(), selectedWellbeingMetric)
    }

}
