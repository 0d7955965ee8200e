/*
 * Button view that inflates a layout with an inner TextView and applies the text, enabled state,
 * background shape and tint color taken from XML attributes. The enabled state, the click listener
 * and the text are all forwarded to that inner TextView, and a bounce effect is attached to it.
 */
package com.brarora.mvpkit.core.presentation.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import com.brarora.mvpkit.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.addBounce

class BouncyButtonView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        // The layout must be inflated first, because the steps below, including the overridden
        // setEnabled, look up R.id.button.
        inflate(context, R.layout.view_bouncy_button, this)

        // get values
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.BouncyButtonView)

        // Null when the attribute is absent, which leaves the button with empty text.
        val text = attributes.getString(R.styleable.BouncyButtonView_android_text)
        val enabled = attributes.getBoolean(R.styleable.BouncyButtonView_android_enabled, true)

        // Falls back to the highlight color from the app's resources when no tint is given.
        @ColorInt
        val tintColor = attributes.getColor(
                R.styleable.BouncyButtonView_android_tint,
                BaseApplication.getColor(R.color.highlight)
        )

        // Selects the background shape: 0, the default, uses rounded_button and 1 uses
        // rounded_corners_tiny.
        val type = attributes.getInt(R.styleable.BouncyButtonView_type, 0)

        // text
        findViewById<TextView>(R.id.button).text = text

        // type
        findViewById<TextView>(R.id.button).background = when (type) {
            0 -> BaseApplication.getDrawable(R.drawable.rounded_button)
            1 -> BaseApplication.getDrawable(R.drawable.rounded_corners_tiny)
            else -> TODO("Not Implemented")
        }

        // tint
        findViewById<TextView>(R.id.button).backgroundTintList = ColorStateList.valueOf(tintColor)

        // set enabled state
        isEnabled = enabled

        // recycle View out
        attributes.recycle()

        // add Animation => bounce
        addBounce(findViewById<TextView>(R.id.button))
    }

    /**
     * The listener goes on the inner button, not on this container, so taps are handled by the
     * view that bounces.
     */
    override fun setOnClickListener(listener: View.OnClickListener?) {
        val button = findViewById<TextView>(R.id.button)
        button.setOnClickListener(listener)
    }

    /**
     * Alpha shows the state, for example false gives 0.2 (faded) and true gives 1.
     */
    override fun setEnabled(enabled: Boolean) {
        val button = findViewById<TextView>(R.id.button)
        button.alpha = when (enabled) {
            true -> 1f
            false -> 0.2f
        }
        button.isEnabled = enabled
    }

    /**
     * Reads the inner button's flag, which setEnabled keeps in step, rather than the container's
     * own flag.
     */
    override fun isEnabled(): Boolean {
        val button = findViewById<TextView>(R.id.button)
        return button.isEnabled
    }

    /**
     * Resolves the string through the application context, not this view's context.
     */
    fun setText(@StringRes res: Int) {
        val button = findViewById<TextView>(R.id.button)
        button.text = BaseApplication.getString(res)
    }
}
