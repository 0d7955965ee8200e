/*
 * Fixed set of thirteen allergens, each pairing a display-name string resource with an icon
 * drawable and a color resource used when the allergen is shown.
 */
package com.brarora.androidapp.fooddiary.domain.model

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import com.brarora.androidapp.fooddiary.R

/**
 * All three constructor values are Android resource IDs rather than the resources themselves, so
 * callers must resolve them through a Context or Resources before display; the declaration order
 * below fixes ordinal and values() order.
 */
enum class DefaultAllergen(@StringRes val nameRes: Int, @DrawableRes val iconRes: Int, @ColorRes val colorRes: Int) {
    MILK(R.string.milk, R.drawable.ic_milk, R.color.pastel_blue),
    EGGS(R.string.eggs, R.drawable.ic_egg, R.color.pastel_brown),
    GLUTEN(R.string.gluten, R.drawable.ic_gluten, R.color.pastel_cream),
    SOY(R.string.soy, R.drawable.ic_soya, R.color.pastel_pink_2),
    FISH(R.string.fish, R.drawable.ic_fish, R.color.pastel_blue_2),
    PEANUTS(R.string.peanuts, R.drawable.ic_peanut, R.color.pastel_orange),
    TREE_NUTS(R.string.tree_nuts, R.drawable.ic_almond, R.color.pastel_brown_2),
    CELERY(R.string.celery, R.drawable.ic_celery, R.color.pastel_green_3),
    CRUSTACEANS(R.string.crustaceans, R.drawable.ic_shrimp, R.color.pastel_pink),
    LUPIN(R.string.lupin, R.drawable.ic_lupin, R.color.pastel_purple),
    MOLLUSCS(R.string.molluscs, R.drawable.ic_mollusc, R.color.pastel_green),
    SESAME(R.string.sesame, R.drawable.ic_sesame, R.color.pastel_red),
    SULPHITES(R.string.sulphites, R.drawable.ic_sulfide, R.color.pastel_green_2),
}
