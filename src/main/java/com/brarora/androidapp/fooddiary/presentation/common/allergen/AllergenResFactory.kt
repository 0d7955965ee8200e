/*
 * Picks an icon drawable and a tint colour for an allergen. It compares the allergen's name with
 * the localised name of each DefaultAllergen entry. When no entry matches, it falls back to a
 * generic allergy icon and pastel pink.
 */
package com.brarora.androidapp.fooddiary.presentation.common.allergen

import android.content.Context
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.DefaultAllergen
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen

class AllergenResFactory {

    @DrawableRes
    fun getIconResFor(allergen: Allergen, context: Context): Int = getDefaultAllergen(allergen, context)?.iconRes
        ?: R.drawable.ic_allergy

    @ColorRes
    fun getColorResFor(allergen: Allergen, context: Context): Int = getDefaultAllergen(allergen, context)?.colorRes
        ?: R.color.pastel_pink

    private fun getDefaultAllergen(allergen: Allergen, context: Context) =
        DefaultAllergen.values().find {
            // The match is exact and case-sensitive against the string resolved in the current
            // locale. find returns the first matching entry in declaration order, and null when
            // none matches.
            context.getString(it.nameRes) == allergen.name
        }

}
