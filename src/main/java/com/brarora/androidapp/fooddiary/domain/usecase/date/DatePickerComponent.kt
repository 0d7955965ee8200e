/*
 * Wraps a date-and-time dialog fragment and keeps selectedDate in step with it. setDateTime
 * presets both the dialog fields and the value, and a confirmed pick replaces the value and is
 * passed to the registered listener. Construction applies the user's 24-hour setting, presets the
 * current time and attaches the button listener, so the dialog is ready before show is called.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.date

import android.content.Context

import androidx.fragment.app.FragmentManager

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.UserConfig
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.kunzisoft.switchdatetime.SwitchDateTimeDialogFragment

import java.util.Date

import org.joda.time.DateTime
import org.joda.time.DateTimeZone

class DatePickerComponent(
        private val context: Context = BaseApplication.appContext,
        userConfig: UserConfig = UserConfig(),
        private val datePickerDialog: SwitchDateTimeDialogFragment = SwitchDateTimeDialogFragment.newInstance(
                context.getString(R.string.pick_time_date),
                context.getString(R.string.ok),
                context.getString(R.string.cancel)
        )
) {

    private var listener: ((DateTime) -> Unit)? = null

    var selectedDate: DateTime = DateTime.now()
        private set

    init {
        datePickerDialog.set24HoursMode(userConfig.is24HourMode())
        setDateTime(DateTime.now())
        attachListeners()
    }

    fun setDateTime(dateTime: DateTime) {
        datePickerDialog.defaultDay = dateTime.dayOfMonth
        // Joda months run from 1 to 12, while this field is given one less, so March (3) is set as
        // 2.
        datePickerDialog.defaultMonth = dateTime.monthOfYear-1
        datePickerDialog.defaultYear = dateTime.year
        datePickerDialog.defaultHourOfDay = dateTime.hourOfDay
        datePickerDialog.defaultMinute = dateTime.minuteOfHour

        selectedDate = dateTime
    }

    fun show(manager: FragmentManager) {
        // Skips showing when this same fragment instance is already added, such as on a repeated
        // tap.
        if (!datePickerDialog.isAdded) {
            datePickerDialog.show(manager, DIALOG_KEY)
        }
    }

    fun setOnDateSelectedListener(listener: (DateTime) -> Unit) {
        this.listener = listener
    }

    private fun attachListeners() {
        datePickerDialog.setOnButtonClickListener(object : SwitchDateTimeDialogFragment.OnButtonClickListener {
            override fun onPositiveButtonClick(date: Date) {
                // selectedDate is updated before the listener runs, so a listener that reads it
                // sees the new pick. A cancel leaves it unchanged.
                val jodaTime = DateTime(date).withZone(DateTimeZone.getDefault())
                selectedDate = jodaTime
                listener?.invoke(jodaTime)
            }

            override fun onNegativeButtonClick(date: Date?) {
                // Nothing to do here.
            }
        })
    }

    companion object {
        private const val DIALOG_KEY = "dialog_time"
    }
}
