/*
 * Inflates a tip layout and shows the text from the tip XML attribute in its TextView. setTip can
 * replace that text later.
 */
package com.brarora.mvpkit.core.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.mvpkit.R

class TipView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_tip, this)

        // get values
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.TipView)

        // Null when the attribute is missing, which leaves the TextView empty.
        val tip = attributes.getString(R.styleable.TipView_tip)
        findViewById<TextView>(R.id.tvText).text = tip

        // recycle View out
        attributes.recycle()
    }

    /**
     * Overwrites the text set from XML; no other state is kept.
     */
    fun setTip( tip: String) {
        findViewById<TextView>(R.id.tvText).text = tip
    }
}
