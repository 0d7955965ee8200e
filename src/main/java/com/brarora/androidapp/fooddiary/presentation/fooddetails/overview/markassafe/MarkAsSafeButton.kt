/*
 * A two-state toggle button that restyles itself for safe or not-safe and reports taps to its
 * owner. setIsSafe sets the state and style without calling onToggle, while a tap calls onToggle
 * with the flipped state and then applies it.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.overview.markassafe

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.addSmallBounce

class MarkAsSafeButton(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    /**
     * Starts false, so the first tap reports true unless setIsSafe has run.
     */
    private var isSafe = false
    var onToggle: (Boolean) -> Unit = {}

    init {
        inflate(context, R.layout.view_mark_as_safe_button, this)
        addSmallBounce(findViewById<LinearLayout>(R.id.root))
        findViewById<LinearLayout>(R.id.root).setOnClickListener {
            // Negated before the field changes, so the listener receives the state being switched
            // to; for example, isSafe false gives onToggle(true), then setIsSafe(true).
            onToggle(isSafe.not())
            setIsSafe(isSafe.not())
        }
    }

    fun setIsSafe(value: Boolean) {
        isSafe = value
        if (isSafe) setSafe() else setUnsafe()
    }

    /**
     * Not-safe style: outlined border, highlight-coloured label and icon, and mark_as_safe text;
     * setSafe mirrors it with the filled border, white tint and unmark_as_safe text.
     */
    private fun setUnsafe() {
        findViewById<LinearLayout>(R.id.root).background = BaseApplication.getDrawable(com.brarora.mvpkit.R.drawable.round_border_tiny_edges)
        findViewById<TextView>(R.id.text).apply {
            setTextColor(BaseApplication.getColor(R.color.highlight))
            text = BaseApplication.getString(R.string.mark_as_safe)
        }
        findViewById<ImageView>(R.id.icon).apply {
            imageTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.highlight))
            setImageResource(R.drawable.ic_food_safety_full)
        }
    }

    private fun setSafe() {
        findViewById<LinearLayout>(R.id.root).background = BaseApplication.getDrawable(com.brarora.mvpkit.R.drawable.round_border_filled_tiny_edges)
        findViewById<TextView>(R.id.text).apply {
            setTextColor(BaseApplication.getColor(R.color.white))
            text = BaseApplication.getString(R.string.unmark_as_safe)
        }
        findViewById<ImageView>(R.id.icon).apply {
            imageTintList = ColorStateList.valueOf(BaseApplication.getColor(R.color.white))
            setImageResource(R.drawable.ic_food_safety_empty)
        }
    }
}
