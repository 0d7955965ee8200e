/*
 * Holds one testimonial: resource ids for the flag icon, the name and the text, plus a star
 * rating.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall.socialproof

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class Testimonial(
    @DrawableRes val iconRes: Int,
    @StringRes val nameRes: Int,
    @StringRes val contentRes: Int,
    val rating: Int,
)
