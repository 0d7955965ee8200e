/*
 * Exposes a food's notes as an Rx stream and deletes single notes, passing both to a
 * UserFoodNoteRepository scoped to the current user and the parent food name. Each result goes
 * through RxUtils.defaultSchedulers before it is returned.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.notes

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodNoteRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodNoteRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.util.RxUtils
import io.reactivex.Completable
import io.reactivex.Observable

/**
 * The default note repository is built only when none is passed in. It needs the current user uuid
 * at that moment, and a null uuid throws.
 */
internal class FoodDetailsViewModel(
    parentFoodName: String,
    userRepository: UserRepository = DefaultUserRepository(),
    private val foodNotesRepository: UserFoodNoteRepository = DefaultUserFoodNoteRepository(
        currentUserUuid = userRepository.getCurrentUserUuid()!!,
        parentFoodName = parentFoodName
    )
) : ViewModel() {

    fun getNotes(): Observable<List<FoodNote>> = RxUtils.defaultSchedulers(foodNotesRepository.getAll())

    /**
     * Deletion uses only the note's uuid, so the note's other fields don't affect which note is
     * removed.
     */
    fun deleteNote(foodNote: FoodNote): Completable = RxUtils.defaultSchedulers(foodNotesRepository.delete(foodNote.uuid))
}
