/*
 * A navigation-bar button built from a layout. Its icon and initial highlight come from XML
 * attributes, and its owner can change the badge and highlight later.
 */
package com.brarora.androidapp.fooddiary.presentation.main

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.setVisibleIf

class NavigationBarButtonView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_navigation_bar_button, this)

        // The typed array must be recycled after use, so both attributes are read inside apply
        // before recycle. The highlight defaults to false when the attribute is absent.
        context.obtainStyledAttributes(attrs, R.styleable.NavigationBarButtonView).apply {
            findViewById<ImageView>(R.id.ivIcon).setImageDrawable(getDrawable(R.styleable.NavigationBarButtonView_navigationButtonIcon))
            setHighlighted(getBoolean(R.styleable.NavigationBarButtonView_isNavigationButtonHighlighted, false))
            recycle()
        }
    }

    fun setBadgeVisible(isVisible: Boolean) {
        findViewById<LottieAnimationView>(R.id.ivBadge).setVisibleIf(isVisible)
    }

    fun setHighlighted(isHighlighted: Boolean) {
        // Highlighting only swaps the icon tint between the white and transparent_white colours;
        // the drawable itself stays the same.
        findViewById<ImageView>(R.id.ivIcon).imageTintList =
                when (isHighlighted) {
                    true -> ColorStateList.valueOf(context.getColor(R.color.white))
                    false -> ColorStateList.valueOf(context.getColor(R.color.transparent_white))
                }
    }
}
