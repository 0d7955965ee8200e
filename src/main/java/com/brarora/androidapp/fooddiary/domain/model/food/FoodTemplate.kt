/*
 * Describes a reusable food entry and turns it into a diary Food for a chosen time and meal.
 * toFood gives the Food and each of its ingredients and allergens the same millisecond timestamp.
 * It keeps only the first entry for each name.
 */
package com.brarora.androidapp.fooddiary.domain.model.food

import android.os.Parcelable
import com.brarora.mvpkit.core.domain.model.NamedItem
import kotlinx.parcelize.Parcelize
import org.joda.time.DateTime

@Parcelize
class FoodTemplate(
    override val name: String,
    val brand: String,
    val imageUrl: String,
    val nutriScore: NutriScore,
    val allergens: List<AllergenTemplate>,
    val ingredients: List<IngredientTemplate>,
    val tags: List<String>
) : NamedItem(name = name), Parcelable {

    /**
     * Notes start empty and photoPath is null. Brand, nutriScore and tags are not passed to Food.
     */
    fun toFood(time: DateTime, meal: Meal): Food {
        return Food(
            name = name,
            utcCreationTime = time.millis,
            notes = "",
            meal = meal,
            photoPath = null,
            imageUrl = imageUrl,
            ingredients = ingredients
                .distinctBy { it.name }
                .map {
                    // Names are compared exactly, so "salt", "salt", "Salt" yield two Ingredients:
                    // the first "salt" and "Salt".
                    it.toIngredient(time.millis)
                },
            allergens = allergens
                .distinctBy { it.name }
                .map {
                    it.toAllergen(time.millis)
                }
        )
    }

    /**
     * No-argument constructor with empty values.
     */
    @Suppress("unused")
    constructor() : this(
        name = "",
        brand = "",
        imageUrl = "",
        nutriScore = NutriScore.A,
        allergens = emptyList(),
        ingredients = emptyList(),
        tags = emptyList()
    )
}
