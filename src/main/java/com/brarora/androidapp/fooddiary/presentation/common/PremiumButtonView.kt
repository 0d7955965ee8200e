/*
 * Inflates the premium button layout and gives its premium view a bounce. A click calls
 * PayWallUtils.payWall with the string "headerPremiumButton" and an empty callback, wrapped in
 * debounce.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.util.tools.debounce
import kotlinx.android.synthetic.main.view_premium_button.view.*

class PremiumButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_premium_button, this)

        addBounce(premium)
        premium.setOnClickListener { debounce { PayWallUtils.payWall("headerPremiumButton") {} } }

    }
}
