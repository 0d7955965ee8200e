/*
 * Supplies the left-hand layout for a premium feature row, inflated by the shared base class
 * during construction.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall.premiumfeature

import android.content.Context
import android.util.AttributeSet

import com.brarora.androidapp.fooddiary.R

class LeftPremiumFeatureView(context: Context, attrs: AttributeSet?) :
    PremiumFeatureView(context, attrs) {

    /**
     * Runs from the base constructor, so this layout must hold every view id the base class looks
     * up right after it returns.
     */
    override fun handleInflation() {
        inflate(context, R.layout.view_premium_feature_left, this)
    }
}
