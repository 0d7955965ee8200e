/*
 * A labelled button that shows a selected date as today, yesterday, tomorrow or "month day", or as
 * a time, and opens a DatePickerComponent dialog when tapped. The component holds the selected
 * date; setDate updates both the button text and the component. A pick in the dialog goes through
 * setDate before the external listener is told. Construction reads the optional label attribute,
 * adds bounce, wires the listeners and selects the current moment.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.usecase.date.DatePickerComponent
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.util.tools.debounce
import com.brarora.mvpkit.core.util.tools.getFragmentManager
import org.joda.time.DateTime
import org.joda.time.Days

class DatePickerView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private var listener: ((date: DateTime) -> Unit)? = null
    val datePickerComponent = DatePickerComponent()
    /**
     * Taken once at construction, so a view kept past midnight still compares against the earlier
     * day.
     */
    private val today: DateTime = DateTime.now().withTimeAtStartOfDay()
    private var displayMode = DisplayMode.DATE

    init {
        inflate(context, R.layout.view_date_picker, this)
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.DatePickerView)
        // The label is null when unset.
        val text = attributes.getString(R.styleable.DatePickerView_label)
        findViewById<TextView>(R.id.tvText).text = text
        attributes.recycle()
        setupViews()
        attachListeners()

        //init
        setDate(DateTime.now())
    }

    /**
     * Re-renders the button from the component's current date in the new mode.
     */
    fun setPickerMode(mode: DisplayMode) {
        displayMode = mode
        setButtonText(datePickerComponent.selectedDate)
    }

    fun setDate(dateTime: DateTime) {
        setButtonText(dateTime)
        datePickerComponent.setDateTime(dateTime)
    }

    fun setOnDateSelectedListener(listener: ((date: DateTime) -> Unit)) {
        this.listener = listener
    }

    private fun setupViews() {
        findViewById<TextView>(R.id.btPickDate).apply {
            addBounce(this)
        }
    }

    private fun attachListeners() {
        findViewById<TextView>(R.id.btPickDate).apply {
            setOnClickListener {
                // debounce wraps the show, so rapid taps are throttled instead of each one opening
                // its own dialog.
                debounce {
                    context.getFragmentManager()?.apply { datePickerComponent.show(this) }
                }
            }
        }

        datePickerComponent.setOnDateSelectedListener { date ->
            setDate(date)
            listener?.invoke(date)
        }
    }

    private fun setButtonText(date: DateTime) {
        // Both dates are at the start of the day, so the time of day is ignored: with today the
        // 10th, the 9th gives daysBetween 1 (yesterday) and the 11th gives -1 (tomorrow).
        val dateWithoutTime = date.withTimeAtStartOfDay()
        when (displayMode) {
            DisplayMode.DATE -> {
                when {
                    today.isEqual(dateWithoutTime) ->
                        findViewById<TextView>(R.id.btPickDate).text = context.getString(R.string.today)
                    Days.daysBetween(dateWithoutTime, today).days == 1 ->
                        findViewById<TextView>(R.id.btPickDate).text = context.getString(R.string.yesterday)
                    Days.daysBetween(dateWithoutTime, today).days == -1 ->
                        findViewById<TextView>(R.id.btPickDate).text = context.getString(R.string.tomorrow)
                    else ->
                        findViewById<TextView>(R.id.btPickDate).text = TimeUtils.getMonthString(date.monthOfYear) + " " + date.dayOfMonth
                }
            }
            DisplayMode.TIME -> findViewById<TextView>(R.id.btPickDate).text = TimeUtils.getFormattedTimeString(date)
        }
    }

    enum class DisplayMode { TIME, DATE }

    fun getDate(): DateTime {
        // Returns a new DateTime built from the component's selected date.
        return DateTime(datePickerComponent.selectedDate)
    }

}
