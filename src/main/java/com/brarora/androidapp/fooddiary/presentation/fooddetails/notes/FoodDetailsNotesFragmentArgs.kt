/*
 * Converts the single required argument, the parent food name, between a typed object and either a
 * Bundle or a SavedStateHandle. The writers and readers all use the key "parentFoodName", so the
 * key must stay the same in all four methods. Both readers reject a missing key or a null value
 * with IllegalArgumentException. As a result, every instance they return holds a non-null name.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.notes

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavArgs

data class FoodDetailsNotesFragmentArgs(
    val parentFoodName: String
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        result.putString("parentFoodName", this.parentFoodName)
        return result
    }

    fun toSavedStateHandle(): SavedStateHandle {
        val result = SavedStateHandle()
        result.set("parentFoodName", this.parentFoodName)
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FoodDetailsNotesFragmentArgs {
            // Sets this class's loader on the bundle before reading from it.
            bundle.classLoader = FoodDetailsNotesFragmentArgs::class.java.classLoader
            val __parentFoodName : String?
            if (bundle.containsKey("parentFoodName")) {
                __parentFoodName = bundle.getString("parentFoodName")
                if (__parentFoodName == null) {
                    throw IllegalArgumentException("Argument \"parentFoodName\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"parentFoodName\" is missing and does not have an android:defaultValue")
            }
            return FoodDetailsNotesFragmentArgs(__parentFoodName)
        }

        @JvmStatic
        fun fromSavedStateHandle(savedStateHandle: SavedStateHandle):
                FoodDetailsNotesFragmentArgs {
            val __parentFoodName : String?
            if (savedStateHandle.contains("parentFoodName")) {
                // The indexed get returns the stored value typed as String?. The same two failure
                // cases as fromBundle apply here.
                __parentFoodName = savedStateHandle["parentFoodName"]
                if (__parentFoodName == null) {
                    throw IllegalArgumentException("Argument \"parentFoodName\" is marked as non-null but was passed a null value")
                }
            } else {
                throw IllegalArgumentException("Required argument \"parentFoodName\" is missing and does not have an android:defaultValue")
            }
            return FoodDetailsNotesFragmentArgs(__parentFoodName)
        }
    }
}
