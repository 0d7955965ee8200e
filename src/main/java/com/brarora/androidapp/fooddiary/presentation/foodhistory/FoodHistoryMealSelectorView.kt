/*
 * Lets the user pick a meal and a date-time for a food entry. It shows a meal button, a time
 * button and a horizontal meal list that expands and collapses. `setupWithTime` must be called to
 * seed both choices: it picks a preferred meal for the given time and pushes that time into the
 * date picker. Later choices flow back through the adapter callback (meal) and the picker listener
 * (time). The `meal` and `selectedTime` getters then read the current choice back out of the
 * adapter and the picker.
 */
package com.brarora.androidapp.fooddiary.presentation.foodhistory

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.domain.usecase.date.DatePickerComponent
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.meal.MealAdapter
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.meal.SelectPreferredMealUseCase
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.dpToPx
import com.brarora.mvpkit.core.util.tools.debounce
import com.brarora.mvpkit.core.util.tools.getFragmentManager
import com.github.florent37.viewanimator.ViewAnimator
import org.joda.time.DateTime

class FoodHistoryMealSelectorView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val selectPreferredMealUseCase = SelectPreferredMealUseCase()
    /**
     * The adapter calls onMealSelected when a meal is tapped, which labels the button and
     * collapses the list.
     */
    private val mealAdapter = MealAdapter(::onMealSelected)
    private val datePickerComponent = DatePickerComponent()

    init {
        inflate(context, R.layout.view_history_meal_selector, this)

        setupViews()
        attachListeners()
    }

    fun setupWithTime(dateTime: DateTime) {
        // The meal is chosen only from this initial time; a later date change from the picker
        // leaves the selected meal as it is.
        val preferredMeal = selectPreferredMealUseCase(dateTime)

        setTimeButtonText(dateTime)
        datePickerComponent.setDateTime(dateTime)
        // Sets the button text and collapses the list, while the next line marks the same meal
        // inside the adapter.
        onMealSelected(preferredMeal)
        mealAdapter.selectMeal(preferredMeal)
    }

    /**
     * Read from the adapter, so it reflects the last meal marked there, either by setupWithTime or
     * by a tap.
     */
    val meal: Meal get() {
        return mealAdapter.selectedMeal
    }

    val selectedTime: DateTime get() {
        return datePickerComponent.selectedDate
    }

    private fun setupViews() {
        val meal = findViewById<TextView>(R.id.btMeal)
        val time = findViewById<TextView>(R.id.btTime)
        val mealSelector = findViewById<RecyclerView>(R.id.rvMeals)

        addBounce(meal, time)

        mealSelector.layoutManager = LinearLayoutManager(mealSelector.context, HORIZONTAL, false)
        mealSelector.adapter = mealAdapter
    }

    private fun setTimeButtonText(dateTime: DateTime) {
        // Today's times show the time alone; any other day gets a suffix, either "tomorrow",
        // "yesterday" or a date string from TimeUtils.
        var newTime = TimeUtils.getFormattedTimeString(dateTime)

        when {
            TimeUtils.isToday(dateTime) -> {}
            TimeUtils.isTomorrow(dateTime) -> newTime += ", ${context.getString(R.string.tomorrow)}"
            TimeUtils.isYesterday(dateTime) -> newTime += ", ${context.getString(R.string.yesterday)}"
            else -> newTime += ", ${TimeUtils.getDateStringExtension(dateTime)}"
        }

        findViewById<TextView>(R.id.btTime).text = newTime
    }

    private fun attachListeners() {
        findViewById<TextView>(R.id.btMeal).setOnClickListener {
            debounce {
                expandMealSelector()
            }
        }

        findViewById<TextView>(R.id.btTime).setOnClickListener {
            debounce {
                // The picker opens only when a fragment manager can be found from this view's
                // context; otherwise the tap does nothing.
                getFragmentManager(context)?.let {
                    datePickerComponent.show(it)
                }
            }
        }

        datePickerComponent.setOnDateSelectedListener {
            // Only the label is refreshed here; selectedTime reads the new value from the picker
            // itself.
            setTimeButtonText(it)
        }
    }

    private fun expandMealSelector() {
        // Animates from the current height, so a tap during a collapse expands from wherever the
        // list has reached, up to 128 dp.
        ViewAnimator
            .animate(findViewById<HorizontalScrollView>(R.id.mealSelection))
            .height(findViewById<HorizontalScrollView>(R.id.mealSelection).height, dpToPx(128))
            .duration(300)
            .start()
    }

    private fun collapseMealSelector() {

        // Collapses to 0 px from the current height over 300 ms.
        ViewAnimator
            .animate(findViewById<HorizontalScrollView>(R.id.mealSelection))
            .height(findViewById<HorizontalScrollView>(R.id.mealSelection).height, dpToPx(0))
            .duration(300)
            .start()
    }

    private fun onMealSelected(meal: Meal) {
        // The label comes from the meal's string resource, so it follows the device language.
        findViewById<TextView>(R.id.btMeal).text = context.getString(meal.nameRes)
        collapseMealSelector()
    }
}
