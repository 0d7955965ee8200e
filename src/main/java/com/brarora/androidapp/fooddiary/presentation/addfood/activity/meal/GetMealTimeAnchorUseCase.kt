package com.brarora.androidapp.fooddiary.presentation.addfood.activity.meal

import com.brarora.androidapp.fooddiary.domain.model.food.Meal

/**
 * Maps a meal to the hour of day it is matched against.
 */
class GetMealTimeAnchorUseCase {
  operator fun invoke(meal: Meal) = when (meal) {
    Meal.BREAKFAST -> 8
    Meal.LUNCH -> 13
    Meal.DINNER -> 18
    else -> 999 // far from any hour of the day, so such meals are never the closest
  }
}
