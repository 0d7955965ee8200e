/*
 * Compound view that labels a button with the chosen meal and, on tap, reveals a horizontal meal
 * list backed by MealAdapter. Every selection path, whether a list tap, setupWithTime or setMeal,
 * ends in onMealSelected, which relabels the button and hides the list again. mealAdapter is
 * declared above the init block, so it exists before setupViews attaches it.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.meal

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.capitalizeWords
import com.brarora.mvpkit.core.util.tools.debounce
import org.joda.time.DateTime

class SelectMealView(
  context: Context,
  attrs: AttributeSet,
) : ConstraintLayout(context, attrs) {
  /**
   * List taps reach onMealSelected straight away, so the list hides before the adapter's debounced
   * highlight update runs.
   */
  private val mealAdapter = MealAdapter(::onMealSelected)

  init {
    inflate(context, R.layout.view_select_meal, this)
    setupViews()
    attachListeners()
  }

  fun setupWithTime(referenceTime: DateTime) {
    mealAdapter.selectMeal(referenceTime)
    // selectMeal returns early when the meal is unchanged, so the label is refreshed explicitly
    // here either way.
    onMealSelected(mealAdapter.selectedMeal)
  }

  fun setMeal(meal: Meal) {
    mealAdapter.selectMeal(meal)
    onMealSelected(mealAdapter.selectedMeal)
  }

  fun getSelectedMeal(): Meal =
    (findViewById<RecyclerView>(R.id.rvMeals).adapter as MealAdapter).selectedMeal

  private fun setupViews() {
    addBounce(findViewById<TextView>(R.id.btMealSelection))
    findViewById<RecyclerView>(R.id.rvMeals).apply {
      layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
      adapter = mealAdapter
      // With no item animator, the alpha change on rebinding appears at once instead of as a
      // cross-fade.
      itemAnimator = null
    }
    // Labels the button with the adapter's initial BREAKFAST before any time or meal is supplied.
    onMealSelected(mealAdapter.selectedMeal)
  }

  private fun attachListeners() {
    findViewById<TextView>(R.id.btMealSelection).setOnClickListener {
      debounce(delay = 200) { findViewById<RecyclerView>(R.id.rvMeals).visibility = View.VISIBLE }
    }
  }

  private fun onMealSelected(meal: Meal) {
    findViewById<TextView>(R.id.btMealSelection).text = context.getString(meal.nameRes).capitalizeWords()
    findViewById<RecyclerView>(R.id.rvMeals).visibility = View.GONE
  }
}
