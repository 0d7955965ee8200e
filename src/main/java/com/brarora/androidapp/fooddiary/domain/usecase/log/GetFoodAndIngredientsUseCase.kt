/*
 * Flattens foods into one list holding every food first, in input order, followed by each food's
 * ingredients.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.log

import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.mvpkit.core.domain.model.NamedLog

class GetFoodAndIngredientsUseCase {

    operator fun invoke(foods: List<Food>): List<NamedLog> =
            arrayListOf<NamedLog>().apply {
                addAll(foods)
                addAll(foods.map { it.ingredients }.flatten())
            }

}
