/*
 * Binds BaseRepository to single FoodNote records, adding no members of its own.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.mvpkit.core.domain.repository.BaseRepository

interface UserFoodNoteRepository: BaseRepository<FoodNote>
