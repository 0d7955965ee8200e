package com.brarora.androidapp.fooddiary.presentation.fooddetails.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds a CreateFoodNoteBottomSheetViewModel for the notes of the given food name.
 */
class CreateFoodNoteBottomSheetViewModelFactory(private val parentFoodName: String) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        CreateFoodNoteBottomSheetViewModel(parentFoodName) as T
}
