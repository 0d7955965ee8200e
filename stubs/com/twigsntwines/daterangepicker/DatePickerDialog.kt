// Stand-in for the twigsntwines date range picker (com.twigsntwines.daterangepicker), which is not
// served here. DatePickerDialog shows two platform DatePickers, "From" and "To", in one dialog and
// gives the listener the start of the first day and the end of the last day.
package com.twigsntwines.daterangepicker

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.DatePicker
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import java.util.Calendar
import java.util.Date

class DatePickerDialog : DialogFragment() {

    fun interface OnDateRangePickedListener {
        fun onDateRangePicked(startDate: Date, endDate: Date)
    }

    private var listener: OnDateRangePickedListener? = null

    fun setOnDateRangePickedListener(listener: OnDateRangePickedListener) {
        this.listener = listener
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val from = DatePicker(context)
        val to = DatePicker(context)
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { text = "From" })
            addView(from)
            addView(TextView(context).apply { text = "To" })
            addView(to)
        }

        fun day(picker: DatePicker, hour: Int, minute: Int, second: Int, millis: Int): Date = Calendar.getInstance().apply {
            set(picker.year, picker.month, picker.dayOfMonth, hour, minute, second)
            set(Calendar.MILLISECOND, millis)
        }.time

        return AlertDialog.Builder(context)
            .setView(ScrollView(context).apply { addView(content) })
            .setPositiveButton(android.R.string.ok) { _, _ ->
                listener?.onDateRangePicked(day(from, 0, 0, 0, 0), day(to, 23, 59, 59, 999))
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    companion object {
        @JvmStatic
        fun newInstance() = DatePickerDialog()
    }
}
