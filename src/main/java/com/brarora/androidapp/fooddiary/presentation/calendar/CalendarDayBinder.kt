/*
 * Binds calendar day cells for the calendar view, marking days whose entries match a search text
 * and giving each day a combined mood rating. Foods and moods are grouped by the start of their
 * day in the default time zone, and each bound day's date is turned into the same kind of key for
 * lookup. The setters replace all stored data and the query, and the results show on the next
 * bind.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar

import android.view.View
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.kizitonwose.calendarview.model.CalendarDay
import com.kizitonwose.calendarview.ui.DayBinder
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class CalendarDayBinder(
    private val onDayClicked: (timestamp: Long) -> Unit = {},
    private val today: Long = DateTime.now().withZone(DateTimeZone.getDefault()).withTimeAtStartOfDay().millis
) : DayBinder<CalendarDayContainer> {

    companion object {
        /**
         * Joda DateTime is immutable, so the with-calls in getTimestamp build new values and leave
         * this shared instance unchanged; its time of day is removed by startOfDayMillis.
         */
        private val dateTime = DateTime()
    }

    private var query: String = ""
    // key is the start of the day in millis, value holds all entries of that day
    private val foods = HashMap<Long, List<Food>>()
    private val moods = HashMap<Long, List<Health>>()

    override fun create(view: View): CalendarDayContainer = CalendarDayContainer(view, today)

    override fun bind(container: CalendarDayContainer, day: CalendarDay) {
        val timestamp = getTimestamp(day)
        container.bind(
            day,
            onDayClicked,
            isIncludedInQuery(timestamp),
            getMoodForDay(timestamp)
        )
    }

    fun setMoods(newData: List<Health>) {
        moods.clear()
        moods.putAll(newData.groupBy { startOfDayMillis(it.creationDateTime()) })
    }

    fun setFoods(newData: List<Food>) {
        foods.clear()
        foods.putAll(newData.groupBy { startOfDayMillis(it.creationDateTime()) })
    }

    fun setQuery(query: String) {
        // The query is stored in lowercase because every match lowercases the names it checks.
        this.query = query.lowercase()
    }

    fun isQueryEmpty(): Boolean {
        return query.isBlank()
    }

    fun clearQuery() {
        setQuery("")
    }

    // converts to the default timezone and returns the start of that day in millis
    private fun startOfDayMillis(time: DateTime): Long {
        return time.withZone(DateTimeZone.getDefault()).withTimeAtStartOfDay().millis
    }

    private fun getTimestamp(day: CalendarDay): Long {
        val time = dateTime
            .withYear(day.date.year)
            .withMonthOfYear(day.date.monthValue)
            .withDayOfMonth(day.date.dayOfMonth)
        return startOfDayMillis(time)
    }

    private fun isIncludedInQuery(timestamp: Long): Boolean {
        // A blank query highlights no day at all, rather than matching every day.
        if (query.isBlank()) {
            return false
        }

        // A food matches if its name, any ingredient name or any allergen name contains the query,
        // and a day with no foods counts as no match.
        val foodMatch = foods[timestamp]?.any { food ->
            food.name.lowercase().contains(query)
                    || food.ingredients.any { ingredient ->
                ingredient.name.lowercase().contains(query)
            }
                    || food.allergens.any { allergen ->
                allergen.name.lowercase().contains(query)
            }
        } ?: false

        val moodMatch = moods[timestamp]?.any { mood ->
            mood.symptoms.any { symptom ->
                symptom.name.lowercase().contains(query)
            }
        } ?: false

        return foodMatch || moodMatch
    }

    private fun getMoodForDay(timestamp: Long): LogRating? {
        // Each entry is reduced to its median rating, and the list is combined by
        // LogRating.fromLogRatingList. A day with no mood entries gives null.
        return moods[timestamp]?.map { it.medianLogRating() }?.let { LogRating.fromLogRatingList(it) }
    }
}
