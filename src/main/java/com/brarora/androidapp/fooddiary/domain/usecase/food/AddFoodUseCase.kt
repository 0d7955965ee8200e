/*
 * Opens the add-food flow for a given time: inside the "foodHistory" AB test block it chooses
 * between launching the food history screen and showing the add-food dialog, passing the same
 * timestamp to either. The history screen is chosen only when the block's boolean is true and the
 * locally cached logged foods reach the remote-config minimum count.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.food

import android.content.Context

import com.brarora.androidapp.fooddiary.cache.LoggedFoodCache
import com.brarora.androidapp.fooddiary.presentation.addfood.dialog.AddFoodDialog
import com.brarora.androidapp.fooddiary.presentation.foodhistory.FoodHistoryActivity
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.mvpkit.core.presentation.base.BaseApplication

import org.joda.time.DateTime

class AddFoodUseCase @JvmOverloads constructor(private val remoteConfigManager: RemoteConfigManager =
                                                       RemoteConfigManager.default) {

    /**
     * AB test: shows either the new 'Food search and history' screen or the
     * dialog search.
     */
    fun newInstance(dateTimeMillis: Long = DateTime.now().millis,
                    context: Context = BaseApplication.getAppContext()) {
        RemoteConfigManager.ABTest("foodHistory") {
            val minFoodCount: Int =
                    remoteConfigManager.getInt("foodHistoryMinimumFoodCount")
            when {
                it -> { // Enable AB experiment.
                    val foods = LoggedFoodCache.loadLocal()
                    when {
                        // A null cache counts as zero foods; for example, with a minimum of 3 and
                        // two cached foods, the dialog is shown instead.
                        foods.orEmpty().size >= minFoodCount ->
                            // Launch new, history and search UX.
                            BaseApplication
                                    .startActivity(
                                            FoodHistoryActivity.newInstance(dateTimeMillis,
                                                    context))
                        else -> AddFoodDialog.show(dateTimeMillis)
                    }
                }
                !it -> AddFoodDialog.show(dateTimeMillis)
            }
        }
    }
}
