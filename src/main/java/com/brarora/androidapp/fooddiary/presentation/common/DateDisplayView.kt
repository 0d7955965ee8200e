/*
 * A row that shows one DateTime as a date line and a time line, both formatted by TimeUtils.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.TimeUtils
import org.joda.time.DateTime

class DateDisplayView(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_date_display, this)
    }

    /**
     * Both lines are taken from the same DateTime, so they always describe the same moment.
     */
    fun setupWithDate(date: DateTime) {
        findViewById<TextView>(R.id.tvDate).text = TimeUtils.getDateStringExtension(date)
        findViewById<TextView>(R.id.tvTime).text = TimeUtils.getFormattedTimeString(date)
    }
}
