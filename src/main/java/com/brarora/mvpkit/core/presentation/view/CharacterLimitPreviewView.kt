package com.brarora.mvpkit.core.presentation.view

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.brarora.mvpkit.R
import com.brarora.mvpkit.core.util.tools.setVisibleIf

/**
 * Shows how far a text is from its length limits: a counter towards the minimum length while the
 * text is shorter, and the characters left before the maximum.
 */
class CharacterLimitPreviewView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private var minLength = 0
    private var maxLength = Int.MAX_VALUE

    init {
        inflate(context, R.layout.view_character_limit_preview, this)
    }

    fun setup(minLength: Int, maxLength: Int) {
        this.minLength = minLength
        this.maxLength = maxLength
        findViewById<ProgressBar>(R.id.lengthProgress).max = maxLength
        setInput("")
    }

    fun setInput(input: String) {
        val length = input.length
        findViewById<ProgressBar>(R.id.lengthProgress).progress = length
        findViewById<TextView>(R.id.minLengthCounter).apply {
            text = "$length / $minLength"
            setVisibleIf(length < minLength)
        }
        val left = maxLength - length
        findViewById<TextView>(R.id.lengthRemaining).text =
            resources.getQuantityString(R.plurals.plural_characters_left, left, left)
    }

    /**
     * True when the length of [input] is within the limits given to setup.
     */
    fun isEnabled(input: String) = input.length in minLength..maxLength
}
