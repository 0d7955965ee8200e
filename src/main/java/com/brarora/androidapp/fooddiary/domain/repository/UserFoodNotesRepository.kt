/*
 * Binds BaseRepository to the UserFoodNotes model, which is distinct from the FoodNote model that
 * UserFoodNoteRepository uses.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.UserFoodNotes
import com.brarora.mvpkit.core.domain.repository.BaseRepository

interface UserFoodNotesRepository: BaseRepository<UserFoodNotes>
