// Stand-in for SwitchDateTime (com.kunzisoft.switchdatetime), which is not served here.
// SwitchDateTimeDialogFragment shows a platform DatePicker and TimePicker in one dialog, set to
// the default date and time, and gives the picked moment to the listener.
package com.kunzisoft.switchdatetime

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TimePicker
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date

/**
 * Builds one dialog with a DatePicker stacked above a TimePicker in a scroll view, in place of the
 * library's switchable date and time pages. Both buttons pass the listener the picked moment, with
 * seconds and milliseconds set to zero. Use newInstance, since onCreateDialog calls
 * requireArguments.
 */
class SwitchDateTimeDialogFragment : DialogFragment() {

    interface OnButtonClickListener {
        fun onPositiveButtonClick(date: Date)
        fun onNegativeButtonClick(date: Date?)
    }

    private var listener: OnButtonClickListener? = null
    private var is24HoursMode = false

    var defaultYear: Int = 0
    // Zero-based, as in java.util.Calendar.
    var defaultMonth: Int = 0
    var defaultDay: Int = 1
    var defaultHourOfDay: Int = 0
    var defaultMinute: Int = 0

    fun set24HoursMode(is24HoursMode: Boolean) {
        this.is24HoursMode = is24HoursMode
    }

    fun setOnButtonClickListener(listener: OnButtonClickListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val datePicker = DatePicker(context).apply {
            init(defaultYear, defaultMonth, defaultDay, null)
        }
        val timePicker = TimePicker(context).apply {
            setIs24HourView(is24HoursMode)
            hour = defaultHourOfDay
            minute = defaultMinute
        }
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(datePicker)
            addView(timePicker)
        }

        fun picked(): Date = Calendar.getInstance().apply {
            set(datePicker.year, datePicker.month, datePicker.dayOfMonth, timePicker.hour, timePicker.minute, 0)
            set(Calendar.MILLISECOND, 0)
        }.time

        val arguments = requireArguments()
        return AlertDialog.Builder(context)
            .setTitle(arguments.getString(ARG_TITLE))
            .setView(ScrollView(context).apply { addView(content) })
            .setPositiveButton(arguments.getString(ARG_POSITIVE)) { _, _ -> listener?.onPositiveButtonClick(picked()) }
            .setNegativeButton(arguments.getString(ARG_NEGATIVE)) { _, _ -> listener?.onNegativeButtonClick(picked()) }
            .create()
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_POSITIVE = "positive"
        private const val ARG_NEGATIVE = "negative"

        @JvmStatic
        fun newInstance(title: String, positiveButton: String, negativeButton: String) =
            SwitchDateTimeDialogFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_TITLE, title)
                    putString(ARG_POSITIVE, positiveButton)
                    putString(ARG_NEGATIVE, negativeButton)
                }
            }
    }
}
