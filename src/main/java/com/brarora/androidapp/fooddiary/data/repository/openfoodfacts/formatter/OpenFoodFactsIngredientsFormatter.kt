/*
 * Filters raw ingredient strings and wraps each survivor in an IngredientTemplate with a null
 * second field and an empty list as its third. Entries are dropped if blank, one character long,
 * starting with a digit or containing a listed phrase.
 */
package com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter

import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate

class OpenFoodFactsIngredientsFormatter : OpenFoodFactsFormatter() {

    // Ingredients with a word that starts with any of these fragments are dropped
    private val spamList = listOf("and ", "less than", "minimum", "to ", "for ")

    fun format(ingredients: List<String>): List<IngredientTemplate> {
        val formattedIngredients = ingredients
            .asSequence()
            .filter { it.isNotBlank() }
            .filter { !it[0].isDigit() }
            .filter { it.length > 1 }
            .filter { ingredient ->
                spamList.none { " ${ingredient.lowercase()}".contains(" $it") }
            }
            .map { it.replace(oldValue = "_", newValue = "") }
            .map { it.mapOpenFoodFactsIngredient() }
            .toList()

        return formattedIngredients
    }

    private fun String.mapOpenFoodFactsIngredient(): IngredientTemplate {
        return IngredientTemplate(
            this,
            null,
            emptyList()
        )
    }

}
