/*
 * Selects the logs related to an anchor by its kind: a food or ingredient anchor yields every
 * given food plus its ingredients, and an allergen anchor yields all foods' allergens with
 * duplicates kept.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.log

import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.mvpkit.core.domain.model.NamedLog

class ExtractLogsForAnchorUseCase(private val getFoodAndIngredientsUseCase: GetFoodAndIngredientsUseCase = GetFoodAndIngredientsUseCase()) {

    operator fun invoke(anchor: NamedLog, foods: List<Food>): List<NamedLog> = when (anchor) {
        is Food, is Ingredient -> getFoodAndIngredientsUseCase(foods)
        is Allergen -> foods.map { it.allergens }.flatten()
        else -> TODO("Not Implemented")
    }

}
