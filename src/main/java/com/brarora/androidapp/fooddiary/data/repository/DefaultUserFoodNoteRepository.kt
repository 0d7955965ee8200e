/*
 * Binds the notes of a single food to the user's data under "foodData/notes/" plus the encoded
 * food name. Reads and writes go through the inherited FirebaseRepository, with FoodNotesDTOMapper
 * converting between FoodNoteDTO and FoodNote.
 */
package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.FoodNoteDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.FoodNotesDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodNoteRepository
import com.brarora.androidapp.fooddiary.util.validator.FirebaseStringEncoder
import com.brarora.mvpkit.core.data.FirebaseRepository

/**
 * The food name is encoded before it is joined into the path, so each food name gets its own child
 * node. Callers may pass their own encoder; otherwise a new FirebaseStringEncoder is used.
 */
class DefaultUserFoodNoteRepository(
        currentUserUuid: String,
        parentFoodName : String,
        firebaseStringEncoder: FirebaseStringEncoder = FirebaseStringEncoder()
) : UserFoodNoteRepository, FirebaseRepository<FoodNoteDTO, FoodNote>(userData(currentUserUuid, "foodData/notes/${firebaseStringEncoder.encodeString(parentFoodName)}"), FoodNotesDTOMapper())
