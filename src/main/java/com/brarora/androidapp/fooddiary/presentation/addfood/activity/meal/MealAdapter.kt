/*
 * Shows every Meal value as a horizontal row of tappable icons and tracks which one is selected. A
 * tap reports the meal to the owner at once and then moves the highlight through debounce.
 * Selection can also be set directly, or from a time via SelectPreferredMealUseCase. On a change
 * only the old and new rows are rebound, and the selected row is drawn at full opacity while the
 * others are dimmed.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.meal

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Meal
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.util.tools.debounce
import me.grantland.widget.AutofitTextView
import org.joda.time.DateTime

class MealAdapter(
  private val onMealClicked: (Meal) -> Unit,
  private val selectPreferredMealUseCase: SelectPreferredMealUseCase = SelectPreferredMealUseCase()
) : RecyclerView.Adapter<MealAdapter.ViewHolder>() {
  /**
   * Rebuilt on each access, so adapter positions follow the enum's declaration order.
   */
  private val meals get() = Meal.values().toList()
  var selectedMeal = Meal.BREAKFAST
    private set

  fun selectMeal(referenceTime: DateTime) = selectMeal(selectPreferredMealUseCase(referenceTime))

  fun selectMeal(meal: Meal) {
    // A same-meal call returns without rebinding; otherwise the old index is read before
    // selectedMeal changes so that both affected rows get refreshed.
    if (meal == selectedMeal) return
    val previousIndex = meals.indexOf(selectedMeal)
    selectedMeal = meal
    notifyItemChanged(previousIndex)
    notifyItemChanged(meals.indexOf(meal))
  }

  private fun selectMealDebounced(meal: Meal) {
    onMealClicked(meal)
    // The owner hears of the tap first; the highlight change is deferred through debounce with a
    // delay of 100.
    debounce(delay = 100) { selectMeal(meal) }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.item_meal, parent, false)
  )

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    holder.bind(meals[position], selectedMeal, ::selectMealDebounced)
  }

  override fun getItemCount() = meals.size

  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    private val image = itemView.findViewById<AppCompatImageView>(R.id.ivIcon)
    private val name = itemView.findViewById<AutofitTextView>(R.id.tvName)

    fun bind(meal: Meal, selectedMeal: Meal, onMealClicked: (Meal) -> Unit) {
      addBounce(itemView)
      name.text = itemView.context.getString(meal.nameRes)
      image.backgroundTintList = ColorStateList.valueOf(
        image.resources.getColor(meal.colorRes, null)
      )
      image.setImageResource(meal.iconRes)
      // For example, with LUNCH selected, the LUNCH row binds at 1f and every other row at 0.4f.
      image.alpha = if (meal == selectedMeal) 1f else 0.4f
      itemView.setOnClickListener { onMealClicked(meal) }
    }
  }
}
