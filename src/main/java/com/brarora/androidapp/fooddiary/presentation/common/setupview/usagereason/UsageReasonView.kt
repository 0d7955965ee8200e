/*
 * Inflates a view that shows the default usage reasons as toggle pills in a centred, wrapping
 * flexbox and reports the current selection to a listener. The pill adapter calls
 * onSelectionChanged, which passes the list to whatever setChangeListener stored. Changes made
 * before a listener is set are dropped.
 */
package com.brarora.androidapp.fooddiary.presentation.common.setupview.usagereason

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.common.TogglePillAdapter
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class UsageReasonView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    /**
     * Null until setChangeListener runs; only the most recent listener is kept.
     */
    private var changeListener: ((newUsageReasons: List<AppUsageReason>) -> Unit)? = null

    private val reasonAdapter = TogglePillAdapter<AppUsageReason>(::onSelectionChanged)

    init {
        LinearLayout.inflate(context, R.layout.view_usage_reason, this)

        val rvUsageReason = findViewById<RecyclerView>(R.id.reasons)

        reasonAdapter.setData(newData = AppUsageReason.DefaultUsageReasons)
        rvUsageReason.adapter = reasonAdapter
        // Lays pills out in rows, wraps them onto a new row when one fills, and centres each row.
        rvUsageReason.layoutManager = FlexboxLayoutManager(context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.CENTER
            flexWrap = FlexWrap.WRAP
        }
    }

    fun setChangeListener(listener: (usageReasons: List<AppUsageReason>) -> Unit) {
        this.changeListener = listener
    }

    private fun onSelectionChanged(selectedReasons: List<AppUsageReason>) {
        changeListener?.invoke(selectedReasons)
    }
}
