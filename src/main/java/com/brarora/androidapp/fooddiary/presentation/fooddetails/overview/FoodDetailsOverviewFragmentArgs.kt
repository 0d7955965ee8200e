/*
 * Carries the one Food a food details overview screen needs through a navigation Bundle: toBundle
 * writes it under the "food" key, and fromBundle reads it back and rebuilds the args. Whether Food
 * travels as a Parcelable or a Serializable is decided at run time from the types Food implements,
 * with Parcelable checked first. A Food that is neither makes both directions throw. fromBundle
 * also throws when the key is absent or holds null, so a Bundle built by hand must always hold a
 * non-null Food under "food".
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.overview

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import java.io.Serializable

data class FoodDetailsOverviewFragmentArgs(
    val food: Food
) : NavArgs {
    fun toBundle(): Bundle {
        val result = Bundle()
        // This key must match the one LoadingFragmentDirections writes and fromBundle reads.
        if (Parcelable::class.java.isAssignableFrom(Food::class.java)) {
            // Parcelable is checked first, so a Food that implements both is written as a parcel.
            result.putParcelable("food", this.food as Parcelable)
        } else if (Serializable::class.java.isAssignableFrom(Food::class.java)) {
            result.putSerializable("food", this.food as Serializable)
        } else {
            throw UnsupportedOperationException(Food::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
        }
        return result
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FoodDetailsOverviewFragmentArgs {
            // The class loader is needed to unparcel Food.
            bundle.classLoader = FoodDetailsOverviewFragmentArgs::class.java.classLoader
            val __food : Food?
            if (bundle.containsKey("food")) {
                if (Parcelable::class.java.isAssignableFrom(Food::class.java) ||
                        Serializable::class.java.isAssignableFrom(Food::class.java)) {
                    // One cast serves both forms, because Bundle.get returns whatever object was
                    // stored under the key.
                    __food = bundle.get("food") as Food?
                } else {
                    throw UnsupportedOperationException(Food::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected, because the food property is
                // non-null.
                if (__food == null) {
                    throw IllegalArgumentException("Argument \"food\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"food\" is missing and does not have an android:defaultValue")
            }
            return FoodDetailsOverviewFragmentArgs(__food)
        }
    }
}
