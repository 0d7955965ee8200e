/*
 * Holds an ingredient's name, optional image URL and allergen templates, and builds a timestamped
 * Ingredient from them.
 */
package com.brarora.androidapp.fooddiary.domain.model.food

import android.os.Parcelable
import com.brarora.mvpkit.core.domain.model.NamedItem
import kotlinx.parcelize.Parcelize

@Parcelize
data class IngredientTemplate(
    override val name: String,
    val imageUrl: String?,
    val allergens: List<AllergenTemplate>
) : NamedItem(name = name), Parcelable {

    /**
     * Replaces the generated data-class text with normalisedName().
     */
    override fun toString(): String {
        return normalisedName()
    }

    /**
     * One utcTime stamps the ingredient and every allergen it holds. imageUrl is not passed into
     * the Ingredient.
     */
    fun toIngredient(utcTime: Long): Ingredient {
        return Ingredient(
            name = name,
            utcCreationTime = utcTime,
            allergens = allergens.map {
                it.toAllergen(utcTime)
            }
        )
    }

    /**
     * No-argument constructor with empty values.
     */
    @Suppress("unused")
    constructor() : this(
        name = "",
        imageUrl = "",
        allergens = emptyList()
    )
}
