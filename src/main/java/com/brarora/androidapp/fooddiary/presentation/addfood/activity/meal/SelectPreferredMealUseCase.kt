/*
 * Picks the meal whose anchor hour is nearest the reference hour; for example, hour 10 gives
 * breakfast (distance 2) over lunch (distance 3).
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.meal

import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import org.joda.time.DateTime
import kotlin.math.abs

class SelectPreferredMealUseCase(
  private val getMealTimeAnchorUseCase: GetMealTimeAnchorUseCase = GetMealTimeAnchorUseCase()
) {
  operator fun invoke(referenceTime: DateTime) = Meal.values().toList()
      .minByOrNull { meal -> abs(referenceTime.hourOfDay - getMealTimeAnchorUseCase(meal)) }!!
}
