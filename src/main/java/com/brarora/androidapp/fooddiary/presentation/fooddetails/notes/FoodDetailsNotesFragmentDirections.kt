/*
 * Builds the navigation action that carries a Food to the food details overview destination. The
 * private constructor blocks instances of the outer class, so callers use the companion factory.
 * The factory wraps the Food in a private NavDirections. That object supplies the action's
 * resource id and, on request, a Bundle holding the Food under "food".
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.notes

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavDirections
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import java.io.Serializable

class FoodDetailsNotesFragmentDirections private constructor() {
  private data class ActionLoadingFragmentToFoodDetailsOverviewFragment(
    val food: Food
  ) : NavDirections {
    public override fun getActionId(): Int =
        R.id.actionLoadingFragmentToFoodDetailsOverviewFragment

    public override fun getArguments(): Bundle {
        val result = Bundle()
        // Parcelable is checked first, so a Food that implements both interfaces is stored as
        // Parcelable. If it implements neither, the exception is thrown when the arguments are
        // requested, not when the action is created.
        if (Parcelable::class.java.isAssignableFrom(Food::class.java)) {
          result.putParcelable("food", this.food as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Food::class.java)) {
          result.putSerializable("food", this.food as Serializable)
        } else {
          throw UnsupportedOperationException(Food::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
      }
  }

  companion object {
    public fun actionLoadingFragmentToFoodDetailsOverviewFragment(food: Food):
        NavDirections = ActionLoadingFragmentToFoodDetailsOverviewFragment(food)
  }
}
