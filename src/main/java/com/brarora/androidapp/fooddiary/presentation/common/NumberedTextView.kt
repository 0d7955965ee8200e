/*
 * Inflates a layout with a number label and a text label and fills each from its XML attribute at
 * construction. There is no setter, so the content is fixed once created.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.brarora.androidapp.fooddiary.R
import kotlinx.android.synthetic.main.view_numbered_text.view.*

class NumberedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_numbered_text, this)

        context.obtainStyledAttributes(attrs, R.styleable.NumberedTextView).apply {
            // A missing attribute yields null, which leaves that TextView empty.
            number.text = getString(R.styleable.NumberedTextView_numberText)
            text.text = getString(R.styleable.NumberedTextView_numberedTextContent)

            recycle()
        }
    }

}
