/*
 * Keeps the picked ingredients in a map keyed by normalisedName, so there is at most one per name.
 * Adding a same-named ingredient replaces the earlier one, and removing one drops whichever entry
 * has that name.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.ingredientpicker

import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate

class IngredientPickerViewModel {

    private val ingredients = hashMapOf<String, IngredientTemplate>()

    fun addIngredient(ingredient: IngredientTemplate) {
        ingredients[ingredient.normalisedName()] = ingredient
    }

    fun removeIngredient(ingredient: IngredientTemplate) {
        ingredients.remove(ingredient.normalisedName())
    }

    /**
     * The list follows HashMap order, not the order the ingredients were added.
     */
    fun getIngredients() = ingredients.values.toList()

    fun setIngredients(ingredients: List<IngredientTemplate>) =
        this.ingredients.apply {
            clear()
            // associateBy keeps the last of any duplicate names.
            putAll(ingredients.associateBy { it.normalisedName() })
        }

}
