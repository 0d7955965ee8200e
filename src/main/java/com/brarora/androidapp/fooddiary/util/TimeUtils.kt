/*
 * Formats and compares Joda DateTime values for display. Weekday names come from string resources,
 * month names from a fixed English table, and time of day is shown in 24- or 12-hour form
 * according to a setting read through a lazily created UserConfig. The relative-day checks compare
 * calendar days with the current time, and ISO-8601 period strings are turned into rough day or
 * month counts. Extension functions hold the logic, and the plain functions at the end forward to
 * them under distinct JVM names.
 */
package com.brarora.androidapp.fooddiary.util

import android.content.Context
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import org.joda.time.DateTime
import org.joda.time.Days
import org.threeten.bp.Period

object TimeUtils {

    /**
     * Created the first time a time is formatted, but the 24-hour setting is still read on every
     * call, so a change takes effect on the next call.
     */
    private val userConfig: UserConfig by lazy {
        UserConfig()
    }

    fun getUTCTime(): Long {
        return System.currentTimeMillis()
    }

    fun Long.toDisplayString(): String {
      TODO()
    }

    /**
     * Weekday numbering is 1 for Monday through 7 for Sunday, matching Joda's dayOfWeek; any other
     * value throws IllegalStateException, and the same rule holds for the short form below.
     */
    fun getFullWeekdayString(weekday: Int, context: Context = BaseApplication.appContext) : String {
        return when (weekday) {
            1 -> context.getString(R.string.monday)
            2 -> context.getString(R.string.tuesday)
            3 -> context.getString(R.string.wednesday)
            4 -> context.getString(R.string.thursday)
            5 -> context.getString(R.string.friday)
            6 -> context.getString(R.string.saturday)
            7 -> context.getString(R.string.sunday)
            else -> throw IllegalStateException("Incorrect date")
        }
    }

    fun getShortWeekdayString(weekday: Int, context: Context = BaseApplication.appContext) : String {
        return when (weekday) {
            1 -> context.getString(R.string.monday_short)
            2 -> context.getString(R.string.tuesday_short)
            3 -> context.getString(R.string.wednesday_short)
            4 -> context.getString(R.string.thursday_short)
            5 -> context.getString(R.string.friday_short)
            6 -> context.getString(R.string.saturday_short)
            7 -> context.getString(R.string.sunday_short)
            else -> throw IllegalStateException("Incorrect date")
        }
    }

    fun getDateString(dateTime: DateTime) : String {
        return "${dateTime.dayOfMonth} ${getMonthString(dateTime.monthOfYear)}"
    }

    fun DateTime.getDateStringExtension() : String {
        return getDateString(this)
    }

    /**
     * Hour and minute are padded by prefixing 0 and keeping the last two characters; in 12-hour
     * mode hour 0 becomes 12 AM, 12 stays 12 PM and 13:05 becomes 01:05 PM.
     */
    fun DateTime.getFormattedTimeString() : String {
        val is24HourMode = userConfig.is24HourMode()

        return if (is24HourMode) {
            "0$hourOfDay".takeLast(2) + ":" +
                    "0$minuteOfHour".takeLast(2)
        } else {
            val suffix = if (hourOfDay < 12) "AM" else "PM"

            "0${if (hourOfDay > 12) (hourOfDay - 12) else if (hourOfDay == 0) 12 else hourOfDay}".takeLast(2) + ":" +
                    "0$minuteOfHour".takeLast(2) + " " + suffix
        }
    }

    fun DateTime.getSortableDateString() : String {
        return "$year-$monthOfYear-$dayOfMonth, ${getFormattedTimeString()}"
    }

    fun DateTime.isToday() : Boolean {
        // Both ends are cut to midnight so only the calendar day counts; the count is positive
        // when this lies in the past, so yesterday gives 1 and tomorrow gives -1.
        val days = Days.daysBetween(this.withTimeAtStartOfDay(), DateTime.now().withTimeAtStartOfDay()).days

        return days == 0
    }

    fun DateTime.isYesterday(): Boolean {
        val days = Days.daysBetween(this.withTimeAtStartOfDay(), DateTime.now().withTimeAtStartOfDay()).days

        return days == 1
    }

    fun DateTime.isTomorrow(): Boolean {
        val days = Days.daysBetween(this.withTimeAtStartOfDay(), DateTime.now().withTimeAtStartOfDay()).days

        return days == -1
    }

    // Approximates a month as 30 days and a year as 365 days
    fun String.parsePeriodInDays() : Int {
        // Period.parse throws on text that is not an ISO-8601 period; for example "P1M2D" gives 2
        // + 30 = 32.
        val period = Period.parse(this)
        return period.getDays() + period.getMonths() * 30 + period.getYears() * 365
    }

    fun String.parsePeriodInMonths() : Int {
        val period = Period.parse(this)
        // Days are divided with integer division, so "P45D" gives 1, "P29D" gives 0 and "P1Y2M"
        // gives 14.
        return period.getDays() / 30 + period.getMonths() + period.getYears() * 12
    }

    fun getMonthString(month: Int) : String {
        return when (month) {
            1 -> "Jan"
            2 -> "Feb"
            3 -> "Mar"
            4 -> "Apr"
            5 -> "May"
            6 -> "Jun"
            7 -> "Jul"
            8 -> "Aug"
            9 -> "Sep"
            10 -> "Oct"
            11 -> "Nov"
            12 -> "Dec"
            else -> "Jan"
        }
    }

    // Function forms of the extensions above, as their callers write them.
    @JvmName("dateStringExtensionOf")
    fun getDateStringExtension(dateTime: DateTime) = dateTime.getDateStringExtension()
    /**
     * Each extension and its plain form would compile to the same JVM signature, so JvmName gives
     * every plain form its own name.
     */
    @JvmName("formattedTimeStringOf")
    fun getFormattedTimeString(dateTime: DateTime) = dateTime.getFormattedTimeString()
    @JvmName("sortableDateStringOf")
    fun getSortableDateString(dateTime: DateTime) = dateTime.getSortableDateString()
    @JvmName("isTodayOf")
    fun isToday(dateTime: DateTime) = dateTime.isToday()
    @JvmName("isYesterdayOf")
    fun isYesterday(dateTime: DateTime) = dateTime.isYesterday()
    @JvmName("isTomorrowOf")
    fun isTomorrow(dateTime: DateTime) = dateTime.isTomorrow()
    @JvmName("parsePeriodInDaysOf")
    fun parsePeriodInDays(period: String) = period.parsePeriodInDays()
    @JvmName("parsePeriodInMonthsOf")
    fun parsePeriodInMonths(period: String) = period.parsePeriodInMonths()
}
