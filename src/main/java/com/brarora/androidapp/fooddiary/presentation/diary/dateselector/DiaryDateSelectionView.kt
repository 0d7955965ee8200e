/*
 * Shows the selected diary day as a header label and date, and toggles between that compact header
 * and an animated horizontal strip of days around today. Taps in the strip come back through
 * onDateSelected, which updates the labels, scrolls the strip, marks the day in the adapter,
 * notifies the listener from setDateClickedListener and collapses the strip. isAnimating is
 * checked by both the toggle and onDateSelected, so neither acts while an animation runs, and
 * isDateExpanded records which state is showing. Mood averages passed to setMoods are drawn on the
 * matching days.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.dateselector

import android.content.Context
import android.util.AttributeSet
import android.util.DisplayMetrics
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.brarora.androidapp.fooddiary.util.dpToPx
import com.github.florent37.viewanimator.ViewAnimator
import com.google.firebase.crashlytics.FirebaseCrashlytics

import org.joda.time.DateTime
import org.joda.time.Days

import kotlin.math.abs

class DiaryDateSelectionView(
    context: Context,
    attrs: AttributeSet?
) : FrameLayout(context, attrs) {

    private var onDateClick: ((DateTime) -> Unit)? = null
    /**
     * Captured once at construction; the header labels, the strip's day range and the mood filter
     * all compare against this value.
     */
    private val today = DateTime.now().withTimeAtStartOfDay()
    private val userConfig = UserConfig()
    private var isDateExpanded = false
    /**
     * True from the start of an expand or collapse until its last fade stops.
     */
    private var isAnimating = false

    private val dateAdapter = HorizontalCalendarAdapter({ onDateSelected(it) })
    private val calendarLayoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

    init {
        inflate(context, R.layout.view_diary_date_selector, this)
        attachListeners()
        setupViews()
        setupDefaultCalendarDays()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Runs on every attach, so the header and strip reset to today and the listener, if set,
        // is called with today.
        onDateSelected(today)
    }

    fun getSelectedDate() = DateTime(dateAdapter.selectedDay.millis)

    /**
     * Combines the selected day with the current hour and minute; e.g. a selection at 00:00 read
     * at 14:37 gives that day at 14:37, with seconds and milliseconds kept from the day's start.
     */
    val selectedDateWithCurrentTime: DateTime get() {
        val now = DateTime.now()
        return DateTime(dateAdapter.selectedDay.millis)
            .withHourOfDay(now.hourOfDay)
            .withMinuteOfHour(now.minuteOfHour)
    }

    /**
     * Goes through the same path as a tap, so it is dropped during an animation and also fires the
     * click listener.
     */
    fun setSelectedDate(selectedDate: DateTime) = onDateSelected(selectedDate.withTimeAtStartOfDay())

    fun setDateClickedListener(listener: (DateTime) -> Unit) {
        this.onDateClick = listener
    }

    // Average mood rating per day, limited to the days shown in the calendar
    fun setMoods(health: List<Health>) {
        // Keeps entries within CALENDAR_DAYS_RANGE days either side of today, groups them by start
        // of day and averages medianRating per group; e.g. ratings 3 and 4 on one day give 3.5.
        dateAdapter.setMoodRatings(health
            .filter { abs(Days.daysBetween(DateTime(it.utcCreationTime), today).days) <= CALENDAR_DAYS_RANGE }
            .groupBy { DateTime(it.utcCreationTime).withTimeAtStartOfDay() }
            .mapValues { it.value.fold(0f) { sum, entry -> sum + entry.medianRating().toFloat() } / it.value.size })
    }

    private fun setupViews() {
        with(findViewById<RecyclerView>(R.id.rvCalendar)) {
            adapter = dateAdapter
            layoutManager = calendarLayoutManager
        }
    }

    private fun attachListeners() {
        listOf(
            findViewById<LinearLayout>(R.id.llDate),
            findViewById<CardView>(R.id.cvDate)
        ).forEach {
            // Taps on either view are ignored mid-animation; the flag flips only after expand or
            // collapse has started.
            it.setOnClickListener {
                if (isAnimating) return@setOnClickListener

                if (!isDateExpanded) {
                    expand()
                } else {
                    collapse()
                }

                isDateExpanded = !isDateExpanded
            }
        }
    }

    /**
     * Grows the card while fading out the date row, then shows the strip and fades it in;
     * isAnimating clears only when that last fade stops.
     */
    private fun expand() {
        ViewAnimator
                .animate(findViewById<CardView>(R.id.cvDate))
                .onStart { isAnimating = true }
                .duration(300)
                .dp()
                .height(48f, 72f)
            .andAnimate(findViewById<LinearLayout>(R.id.llDate))
                .duration(100)
                .alpha(1f, 0f)
            .thenAnimate(findViewById<RecyclerView>(R.id.rvCalendar))
                .onStart { findViewById<RecyclerView>(R.id.rvCalendar).visibility = View.VISIBLE }
                .duration(100)
                .alpha(0f, 1f)
                .onStop { isAnimating = false }
                .start()
    }

    /**
     * Reverses expand: the card shrinks while the strip fades out, then the date row fades back
     * in, and the strip becomes GONE only at the end.
     */
    private fun collapse() {
        ViewAnimator
                .animate(findViewById<CardView>(R.id.cvDate))
                .onStart { isAnimating = true }
                .startDelay(300)
                .duration(300)
                .dp()
                .height(72f, 48f)
            .andAnimate(findViewById<RecyclerView>(R.id.rvCalendar))
                .duration(100)
                .alpha(1f, 0f)
            .thenAnimate(findViewById<LinearLayout>(R.id.llDate))
                .duration(100)
                .alpha(0f, 1f)
                .onStop {
                    findViewById<RecyclerView>(R.id.rvCalendar).visibility = View.GONE
                    isAnimating = false
                }
                .start()
    }

    private fun onDateSelected(date: DateTime) {
        if (isAnimating) return

        val normalizedDate = date.withTimeAtStartOfDay()

        userConfig.weekStartsOnMonday()

        when {
            // Header label: today when date equals today exactly, yesterday when the normalized
            // date is one day earlier (Tuesday against Wednesday gives daysBetween 1), tomorrow at
            // -1, otherwise the full weekday name.
            today.isEqual(date) -> findViewById<TextView>(R.id.tvDayName).text = context.getString(R.string.today)
            Days.daysBetween(normalizedDate, today).days == 1 -> findViewById<TextView>(R.id.tvDayName).text = context.getString(R.string.yesterday)
            Days.daysBetween(normalizedDate, today).days == -1 -> findViewById<TextView>(R.id.tvDayName).text = context.getString(R.string.tomorrow)
            else -> findViewById<TextView>(R.id.tvDayName).text = TimeUtils.getFullWeekdayString(date.dayOfWeek)
        }

        findViewById<TextView>(R.id.tvDate).text = "${TimeUtils.getMonthString(date.monthOfYear)} ${date.dayOfMonth}"

        centerDateRV(date)
        dateAdapter.selectedDay = date
        // The listener receives the date as passed in, not its normalized copy.
        onDateClick?.invoke(date)

        if (isDateExpanded) {
            // Cleared before collapsing so the next header tap expands again.
            isDateExpanded = false
            collapse()
        }
    }

    private fun centerDateRV(date: DateTime) {
        try {
            val metrics = DisplayMetrics()
            display.getMetrics(metrics)

            val displayWidth = metrics.widthPixels

            val dateWidth = 28.dpToPx()
            val marginWidth = 24.dpToPx()

            val position = dateAdapter.getItemPosition(date)
            // Half the display width minus the item width and margin; e.g. on a 1080px display
            // where 28.dpToPx() is 84 and 24.dpToPx() is 72, the offset is 540 - 84 - 72 = 384.
            val offset = (displayWidth / 2) - dateWidth - marginWidth

            calendarLayoutManager.scrollToPositionWithOffset(position, offset)
        } catch (e: Exception) {
            // Any failure, such as display being null while detached, is recorded and the scroll
            // is skipped.
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    private fun setupDefaultCalendarDays() {
        // Builds 15 days, today minus 7 through today plus 7; the set loses their order, which the
        // adapter restores by sorting on millis.
        hashSetOf<DateTime>().apply {
            (-CALENDAR_DAYS_RANGE..CALENDAR_DAYS_RANGE).forEach {
                add(today.plusDays(it))
            }
        }.also { dateAdapter.setDays(it.toList()) }
    }

    companion object {
        /**
         * Days shown on each side of today, also the limit setMoods keeps.
         */
        private const val CALENDAR_DAYS_RANGE = 7
    }
}
