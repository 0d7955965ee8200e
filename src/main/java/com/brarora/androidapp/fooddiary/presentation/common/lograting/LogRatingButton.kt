/*
 * A LinearLayout that inflates one rating button layout, holds the LogRating it stands for, and
 * exposes its label view so callers can set text and colour.
 */
package com.brarora.androidapp.fooddiary.presentation.common.lograting

import android.annotation.SuppressLint
import android.content.Context
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.util.addBounce
import me.grantland.widget.AutofitTextView

@SuppressLint("ViewConstructor")
class LogRatingButton(val logRating: LogRating, context: Context) : LinearLayout(context) {
    /**
     * Constructor for inflation from a context alone; the button then stands for LogRating.OKAY.
     */
    constructor(context: Context) : this(LogRating.OKAY, context) {
        
    }

    init {
        inflate(context, R.layout.view_log_rating_button, this)
        addBounce(this)
    }

    fun setText(text: String) {
        findViewById<AutofitTextView>(R.id.btLogText).text = text
    }

    val textButton: TextView
        get() = findViewById<AutofitTextView>(R.id.btLogText)
}
