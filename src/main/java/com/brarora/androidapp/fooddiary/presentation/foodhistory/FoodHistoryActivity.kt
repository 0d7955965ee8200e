/*
 * Shows a searchable list of previously logged foods and lets the user add one to a meal, or leave
 * for the add-food screen in manual or barcode-scanning mode. The target date arrives as an
 * epoch-millis extra built by newInstance, and the meal selector starts from it and supplies the
 * meal and time for every add or handoff. The view model feeds warning notes and history foods
 * into the adapter, and the history subscription is opened on each resume and released on pause.
 */
package com.brarora.androidapp.fooddiary.presentation.foodhistory

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.FoodHistoryCache
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce
import kotlinx.android.synthetic.main.activity_food_history.*
import org.joda.time.DateTime

class FoodHistoryActivity : MoodBitesActivity(R.layout.activity_food_history) {

    private lateinit var viewModel: FoodHistoryViewModel
    private val historyAdapter = FoodHistoryAdapter(this::onFoodAdded)
    /**
     * Lazy so the intent is read only after the activity is attached; a missing extra yields 0
     * millis, the Unix epoch.
     */
    private val dateTime by lazy { DateTime(intent.getLongExtra(DATE_EXTRA, 0)) }

    companion object {
        private const val DATE_EXTRA = "date-extra"
        /**
         * The default time is taken when the intent is built, not when the screen opens.
         */
        fun newInstance(dateTimeMillis: Long = DateTime.now().millis, context: Context = BaseApplication.appContext): Intent {
            val intent = Intent(context, FoodHistoryActivity::class.java)
            intent.putExtra(DATE_EXTRA, dateTimeMillis)

            return intent
        }
    }

    override fun setup() {
        viewModel = ViewModelProvider(this)[FoodHistoryViewModel::class.java]
    }

    override fun setupViews() {
        addBounce(btCreateFood, btClose, btScanBarcode)

        mealSelector.setupWithTime(dateTime)
        rvFoods.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        rvFoods.adapter = historyAdapter

        RemoteConfigManager.ABTest("isFoodScanQRCodeActive") {
            btScanBarcode.setVisibleIf(it)
        }
    }

    override fun attachListeners() {
        btCreateFood.setOnClickListener {
            // Finishing first keeps this screen out of the back stack, and the selector's time,
            // not the incoming date, is handed on.
            debounce {
                finish()
                startActivity(AddFoodActivity.newInstance(mealSelector.selectedTime.millis))
            }
        }

        btScanBarcode.setOnClickListener {
            debounce {
                finish()
                startActivity(
                    AddFoodActivity.newInstance(
                        mealSelector.selectedTime.millis,
                        AddFoodActivity.AddFoodOptions(openScanQR = true)
                    )
                )
            }
        }

        // Only this exit sets a result, code 10.
        btClose.setOnClickListener { debounce { setResult(10);finish() } }

        searchBar.setTextChangeListener {
            // Trimmed text under three characters clears the filter, so " ab " resets the list,
            // while longer input is passed untrimmed.
            if (it.trim().length >= 3)
                historyAdapter.filter(it)
            else
                historyAdapter.clearFilter()

            noData.setVisibleIf(historyAdapter.getResultSize() == 0)
        }
    }

    override fun attachObservers() {
        disposeOnPause(viewModel.getWarningNotes().subscribe(historyAdapter::setWarningNotes))
    }

    override fun onResume() {
        super.onResume()
        // Subscribing here reloads the list each time the screen returns to the foreground.
        disposeOnPause(
            viewModel.getHistoryFoods().subscribe { foods ->
                loading.visibility = View.GONE
                noData.setVisibleIf(foods.isEmpty())
                historyAdapter.setData(foods)
            }
        )
    }

    private fun onFoodAdded(food: FoodTemplate) {
        FoodHistoryCache.put(food.normalisedName(), DateTime.now().millis)
        FoodHistoryCache.saveLocal()

        // Tied to destroy rather than pause, so leaving right after a tap does not drop the add.
        disposeOnDestroy(viewModel.addFood(mealSelector.meal, mealSelector.selectedTime, food).subscribe())
    }
}
