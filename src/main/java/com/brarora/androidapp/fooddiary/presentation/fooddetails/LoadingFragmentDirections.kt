/*
 * Builds the navigation actions that leave the loading destination: one goes to the overview
 * fragment with a Food, and one goes to the notes fragment with a parent food name. The companion
 * factories are the only entry point, because the constructor and the action classes are private,
 * so callers only ever see NavDirections. Each action builds a new Bundle on every getArguments
 * call and puts its single argument in it under a fixed key.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import java.io.Serializable

class LoadingFragmentDirections private constructor() {
    private data class ActionLoadingFragmentToFoodDetailsOverviewFragment(val food: Food) :
        NavDirections {
        override fun getActionId(): Int =
            R.id.action_loadingFragment_to_foodDetailsOverviewFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            // Parcelable is checked first, so a Food that implements both interfaces is stored as
            // a Parcelable. A Food that implements neither throws when the arguments are built,
            // not when the action is created.
            if (Parcelable::class.java.isAssignableFrom(Food::class.java)) {
                result.putParcelable("food", this.food as Parcelable)
            } else if (Serializable::class.java.isAssignableFrom(Food::class.java)) {
                result.putSerializable("food", this.food as Serializable)
            } else {
                throw UnsupportedOperationException(Food::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }

            return result
        }
    }

    private data class ActionLoadingFragmentToFoodDetailsNotesFragment(val parentFoodName: String) :
        NavDirections {
        override fun getActionId(): Int =
            R.id.action_loadingFragment_to_foodDetailsNotesFragment

        override fun getArguments(): Bundle {
            val result = Bundle()
            result.putString("parentFoodName", this.parentFoodName)
            return result
        }
    }

    companion object {
        fun actionLoadingFragmentToFoodDetailsOverviewFragment(food: Food): NavDirections =
            ActionLoadingFragmentToFoodDetailsOverviewFragment(food)

        fun actionLoadingFragmentToFoodDetailsNotesFragment(parentFoodName: String): NavDirections =
            ActionLoadingFragmentToFoodDetailsNotesFragment(parentFoodName)
    }
}
