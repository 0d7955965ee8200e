/*
 * Holds what one paywall card displays; durationSubTitle and sellingPoint are string resource ids,
 * the other texts are literal strings.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall.paymentplans

import androidx.annotation.StringRes

data class PaymentPlan(
    val planId: String,
    val savingsText: String?,
    val isLifeTime: Boolean,
    val durationHeader: String?,
    @StringRes val durationSubTitle: Int,
    val priceText: String,
    @StringRes val sellingPoint: Int,
    val isTrial: Boolean,
    val isSelectedByDefault: Boolean = false
)
