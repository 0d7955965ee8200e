/*
 * Immutable description of one dropdown entry: string and drawable resource ids, an optional badge
 * label, and the action run when its row is tapped.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.dropdown

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class TrendsSection(@StringRes val titleRes: Int,
                         @StringRes val descriptionRes: Int,
                         @DrawableRes val iconRes: Int,
                         val badgeText: String? = null,
                         val onClick: () -> Unit)
