/*
 * Lists the meal categories a food entry belongs to. Each category carries the string, colour and
 * drawable resource IDs used to show it.
 */
package com.brarora.androidapp.fooddiary.domain.model.food

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.brarora.androidapp.fooddiary.R

/**
 * Reordering these constants changes their ordinal values and the order returned by values().
 */
enum class Meal(
    @StringRes val nameRes: Int,
    @ColorRes val colorRes: Int,
    @DrawableRes val iconRes: Int
) {
    BREAKFAST(
        nameRes = R.string.breakfast,
        colorRes = R.color.breakfast,
        iconRes = R.drawable.ic_breakfast
    ),
    LUNCH(
        nameRes = R.string.lunch,
        colorRes = R.color.lunch,
        iconRes = R.drawable.ic_lunch
    ),
    DINNER(
        nameRes = R.string.dinner,
        colorRes = R.color.dinner,
        iconRes = R.drawable.ic_dinner
    ),
    SNACKS(
        nameRes = R.string.snacks,
        colorRes = R.color.snacks,
        iconRes = R.drawable.ic_snack
    ),
    DRINKS(
        nameRes = R.string.drinks,
        colorRes = R.color.drinks,
        iconRes = R.drawable.ic_drinks
    )
}
