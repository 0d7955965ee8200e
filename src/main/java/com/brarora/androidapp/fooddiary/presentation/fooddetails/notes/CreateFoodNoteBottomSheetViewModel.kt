/*
 * Holds one food's name and, when no repository is passed, builds a note repository for the
 * current user and that food.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.notes

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodNoteRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNoteType
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodNoteRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.util.RxUtils
import io.reactivex.Completable

class CreateFoodNoteBottomSheetViewModel(

    private val parentFoodName: String,
    userRepository: UserRepository = DefaultUserRepository(),
    private val foodNotesRepository : UserFoodNoteRepository = DefaultUserFoodNoteRepository(userRepository.getCurrentUserUuid()!!,parentFoodName)

) : ViewModel() {

    /**
     * Returns the repository insert wrapped by RxUtils.defaultSchedulers; nothing is written until
     * the Completable is subscribed.
     */
    fun createNote(note : String, type : FoodNoteType) : Completable = RxUtils.defaultSchedulers(foodNotesRepository.insert(FoodNote(note, type)))
}
