/*
 * Binds BaseRepository to Food and adds no members of its own.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.mvpkit.core.domain.repository.BaseRepository

interface UserFoodRepository: BaseRepository<Food>
