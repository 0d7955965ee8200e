/*
 * Builds the navigation step from the loading destination to the log details destination, carrying
 * one NamedLog. The private constructor leaves the companion factory as the only way in. It wraps
 * the log in a private data class, whose getArguments packs the log into a Bundle under the key
 * "log".
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.details

import android.os.Bundle
import android.os.Parcelable

import androidx.navigation.NavDirections

import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.domain.model.NamedLog

import java.io.Serializable

class LogTrendsLoadingFragmentDirections private constructor() {
    private data class ActionFoodTrendsLoadingFragmentToFoodTrendsDetailsTrendsFragment(
        val log: NamedLog
    ) : NavDirections {
        override fun getActionId() = R.id.action_foodTrendsLoadingFragment_to_foodTrendsDetailsTrendsFragment

        override fun getArguments(): Bundle {
                val result = Bundle()
                // Chooses the Bundle method at runtime from NamedLog's type. Parcelable is tried
                // first, then Serializable, and any other type throws
                // UnsupportedOperationException.
                if (Parcelable::class.java.isAssignableFrom(NamedLog::class.java)) {
                    result.putParcelable("log", log as Parcelable)
                } else if (Serializable::class.java.isAssignableFrom(NamedLog::class.java)) {
                    result.putSerializable("log", log as Serializable)
                } else {
                    throw UnsupportedOperationException(NamedLog::class.java.name +
                            " must implement Parcelable or Serializable or must be an Enum.")
                }
                return result
            }
    }

    companion object {
        fun actionFoodTrendsLoadingFragmentToFoodTrendsDetailsTrendsFragment(log: NamedLog):
                NavDirections =
            ActionFoodTrendsLoadingFragmentToFoodTrendsDetailsTrendsFragment(log)
    }
}
