/*
 * Wraps food notes grouped into lists under string keys, as an Item.
 */
package com.brarora.androidapp.fooddiary.domain.model

import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.mvpkit.core.domain.model.Item

data class UserFoodNotes(
    val notes: Map<String, List<FoodNote>>
) : Item()
