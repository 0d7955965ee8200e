/*
 * Reads and writes the whole "foodData" node of one user as UserFoodNotes, converting through
 * UserFoodNotesDTOMapper. All operations come from FirebaseRepository.
 */
package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.UserFoodNotesDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.UserFoodNotesDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.UserFoodNotes
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodNotesRepository
import com.brarora.mvpkit.core.data.FirebaseRepository

/**
 * This is the same "foodData" node that holds the per-food "notes" children used by
 * DefaultUserFoodNoteRepository.
 */
class DefaultUserFoodNotesRepository(currentUserUuid: String) : UserFoodNotesRepository, FirebaseRepository<UserFoodNotesDTO, UserFoodNotes>(userData(currentUserUuid, "foodData"), UserFoodNotesDTOMapper())
