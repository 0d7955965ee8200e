/*
 * Empty-state view that inflates its layout and fills the title, subtitle and icon from XML
 * attributes. A title or subtitle is set only when the attribute is present, and the icon falls
 * back to ic_blank.
 */
package com.brarora.mvpkit.core.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.mvpkit.R

class NoDataView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_no_data_mvpkit, this)

        // get values
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.NoDataView)

        // When the attribute is absent, let is skipped and the text from the layout stays.
        attributes.getString(R.styleable.NoDataView_title)?.let {
            findViewById<TextView>(R.id.title).text = it
        }

        attributes.getString(R.styleable.NoDataView_subtitle)?.let {
            findViewById<TextView>(R.id.subtitle).text = it
        }

        // getResourceId returns ic_blank when android:src is not set, so the icon is always
        // replaced.
        findViewById<ImageView>(R.id.icon).setImageResource(
            attributes.getResourceId(
                R.styleable.NoDataView_android_src,
                R.drawable.ic_blank
            )
        )

        // Recycled only after every attribute has been read.
        attributes.recycle()
    }
}
