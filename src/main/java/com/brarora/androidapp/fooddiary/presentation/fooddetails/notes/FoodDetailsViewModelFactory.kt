package com.brarora.androidapp.fooddiary.presentation.fooddetails.notes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Builds a FoodDetailsViewModel for the notes of the given food name.
 */
internal class FoodDetailsViewModelFactory(private val parentFoodName: String) :
    ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        FoodDetailsViewModel(parentFoodName) as T
}
