/*
 * Adapter for the strip of days, kept sorted by time, that draws each day's weekday or today
 * label, its number, an optional mood marker coloured from a rating, and a border for the selected
 * day. The owning view supplies days through setDays and averages through setMoodRatings, and each
 * tap goes to the onDateClick callback. selectedDay is stored at start of day and, when it
 * changes, redraws only the old and new rows, while bind compares each day against it.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.dateselector

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication

import jp.shts.android.library.TriangleLabelView

import me.grantland.widget.AutofitTextView

import org.joda.time.DateTime

import kotlin.math.roundToInt

class HorizontalCalendarAdapter(
    private val onDateClick: (DateTime) -> Unit,
    private val context: Context = BaseApplication.getAppContext()
) : RecyclerView.Adapter<HorizontalCalendarAdapter.ItemViewHolder>() {

    /**
     * Kept sorted by millis so positions run in date order; getItemPosition and the selectedDay
     * setter search it.
     */
    private val days = mutableListOf<DateTime>()
    private val today = DateTime.now().withTimeAtStartOfDay()
    var selectedDay = today
        set(value) {
            // The old position is found before the value is replaced, then both rows are redrawn;
            // indexOf gives -1 for a day not in the list.
            val oldPos = days.indexOf(field)
            field = value.withTimeAtStartOfDay()
            notifyItemChanged(oldPos)
            notifyItemChanged(days.indexOf(field))
        }
    /**
     * Keyed by start-of-day DateTime, so a lookup matches only a day built the same way in the
     * same zone.
     */
    private val moodRatings: HashMap<DateTime, Float> = HashMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder =
            ItemViewHolder(
                    LayoutInflater.from(parent.context).inflate(
                            R.layout.item_diary_calendar_day,
                            parent,
                            false
                    )
            )

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) =
            holder.bind(days[position], onDateClick)

    override fun getItemCount() = days.count()

    fun setDays(newData: List<DateTime>) {
        val oldSize = days.size
        days.clear()
        days.addAll(newData.sortedBy { it.millis })

        // Reports every old row removed and every new row inserted rather than computing a
        // difference.
        notifyItemRangeRemoved(0, oldSize)
        notifyItemRangeInserted(0, days.size)
    }

    fun setMoodRatings(ratings: Map<DateTime, Float>) {
        moodRatings.clear()
        moodRatings.putAll(ratings)

        // Rebinds every row, since any day's marker may have appeared, disappeared or changed
        // colour.
        notifyItemRangeChanged(0, days.size)
    }

    /**
     * Index of the first day equal to dateTime, or -1 when none matches.
     */
    fun getItemPosition(dateTime: DateTime): Int {
        return days.firstOrNull { it == dateTime }?.let {
            days.indexOf(it)
        } ?: -1
    }

    /**
     * Inner so bind can read the adapter's today, selectedDay, moodRatings and context.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val weekDay: AutofitTextView = itemView.findViewById(R.id.tvWeekDay)
        private val day: TextView = itemView.findViewById(R.id.tvDay)
        private val mood: TriangleLabelView = itemView.findViewById(R.id.ivMood)
        private val moodOutline: ImageView = itemView.findViewById(R.id.moodOutline)
        private val selectedBorder: FrameLayout = itemView.findViewById(R.id.llSelectedBorder)

        fun bind(dateTime: DateTime, onDateClick: (DateTime) -> Unit) {
            if (dateTime == today) weekDay.text = context.getString(R.string.today)
            else weekDay.text = TimeUtils.getShortWeekdayString(dateTime.dayOfWeek)

            day.text = dateTime.dayOfMonth().get().toString()
            // The marker and its outline show only for days with a rating.
            listOf(mood, moodOutline).forEach { it.setVisibleIf(moodRatings[dateTime] != null) }

            moodRatings[dateTime]?.let {
                // The average is rounded before choosing a colour: 3.5 and 4.4 map to good, 4.5 to
                // very good, and anything rounding outside 1 to 5 throws.
                val color = when (it.roundToInt()) {
                    1 -> R.color.very_bad
                    2 -> R.color.bad
                    3 -> R.color.neutral
                    4 -> R.color.good
                    5 -> R.color.very_good
                    else -> throw IllegalStateException("Invalid mood rating")
                }

                mood.setTriangleBackgroundColor(ContextCompat.getColor(context, color))
            }

            // Normalized because selectedDay is stored at start of day; a selected today gets its
            // own border drawable.
            if (dateTime.withTimeAtStartOfDay() == selectedDay) {
                val color = ContextCompat.getColor(context, R.color.toolbar_blue)

                selectedBorder.setBackgroundResource(
                        if (dateTime == today) R.drawable.selected_calendar_item_border_today
                        else R.drawable.selected_calendar_item_border
                )
                day.setTextColor(color)
                weekDay.setTextColor(color)
            } else {
                val color = ContextCompat.getColor(context, R.color.toolbar_blue_transparent)

                // When unselected, today keeps a light background and other days get resource 0,
                // which clears the background.
                selectedBorder.setBackgroundResource(
                        if (dateTime == today) R.color.toolbar_blue_transparent_light else 0
                )
                day.setTextColor(color)
                weekDay.setTextColor(color)
            }

            // Set again on each bind so a recycled row reports the day it now shows.
            itemView.setOnClickListener { onDateClick.invoke(dateTime) }
        }
    }
}
