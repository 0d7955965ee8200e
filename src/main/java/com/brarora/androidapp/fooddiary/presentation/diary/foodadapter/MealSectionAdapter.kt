/*
 * Shows a diary's foods grouped into one RecyclerView row per meal, each row holding a nested list
 * of that meal's foods. setData groups the flat food list by meal into a hash map, and
 * orderedMeals sorts its keys by ordinal so each position maps to a meal in a stable order.
 * onBindViewHolder passes the meal, its foods, the current display type and the three click
 * callbacks to the ViewHolder. The ViewHolder fills both inner adapters and attaches the one the
 * display type selects.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.foodadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.Meal

class MealSectionAdapter(
    private val onFoodClicked: (Food) -> Unit,
    private val onFoodEditClicked: (Food) -> Unit,
    private val onFoodDeleteClicked: (Food) -> Unit
) : RecyclerView.Adapter<MealSectionAdapter.ViewHolder>() {

    enum class DisplayType { LIST, ICONS }

    /**
     * Keys are only meals that have at least one food, because the map is filled from groupBy; a
     * HashMap keeps no order, so position lookups go through orderedMeals.
     */
    private val data = HashMap<Meal, List<Food>>()
    private var displayType = DisplayType.LIST

    /**
     * Sorts again on each call; with meals of ordinals 2 and 0 present, position 0 maps to ordinal
     * 0 and position 1 to ordinal 2.
     */
    private fun orderedMeals(): List<Meal> =
        data.keys.sortedWith(compareBy { it.ordinal })

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_meal_section,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        data[orderedMeals()[position]]!!.let { foods ->
            holder.bind(
                meal = orderedMeals()[position],
                foods = foods,
                displayType = displayType,
                onFoodClicked = onFoodClicked,
                onFoodEditClicked = onFoodEditClicked,
                onFoodDeleteClicked = onFoodDeleteClicked
            )
        }

    override fun getItemCount(): Int = data.size

    /**
     * An empty list leaves zero sections, and a meal with no foods gets no section.
     */
    fun setData(newData: List<Food>) {
        val oldItemCount = data.size
        data.clear()
        val newMapData = newData.groupBy(Food::meal)
        data.putAll(newMapData)
        // Reports every old row removed and every new row inserted, so all sections rebind without
        // diffing.
        notifyItemRangeRemoved(0, oldItemCount)
        notifyItemRangeInserted(0, data.size)
    }

    fun setDisplayType(type: DisplayType) {
        displayType = type
        // itemCount does not change here; removing and reinserting the same count makes each
        // section rebind with the new display type.
        notifyItemRangeRemoved(0, itemCount)
        notifyItemRangeInserted(0, itemCount)
    }

    /**
     * Each holder keeps both inner adapters and both layout managers and reuses them across binds.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val sectionName = itemView.findViewById<TextView>(R.id.tvTitle)
        private val sectionIcon = itemView.findViewById<ImageView>(R.id.ivIcon)

        private val foodsRecycler = itemView.findViewById<RecyclerView>(R.id.rvFoods)
        private val listAdapter = FoodListAdapter()
        private val listLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        private val iconAdapter = StaggeredFoodAdapter()
        private val iconLayoutManager = StaggeredGridLayoutManager(2, RecyclerView.VERTICAL)

        fun bind(
            meal: Meal,
            foods: List<Food>,
            displayType: MealSectionAdapter.DisplayType,
            onFoodClicked: (Food) -> Unit,
            onFoodEditClicked: (Food) -> Unit,
            onFoodDeleteClicked: (Food) -> Unit
        ) {
            sectionName.text = itemView.context.getText(meal.nameRes)
            sectionIcon.setImageResource(meal.iconRes)

            listAdapter.onFoodClicked = onFoodClicked
            listAdapter.onFoodEditClicked = onFoodEditClicked
            listAdapter.onFoodDeleteClicked = onFoodDeleteClicked
            // Foods are shown oldest first by utcCreationTime, and both adapters get that same
            // order, so switching display type keeps the sequence.
            listAdapter.setData(foods.sortedBy { it.utcCreationTime })

            iconAdapter.onFoodClicked = onFoodClicked
            iconAdapter.setData(foods.sortedBy { it.utcCreationTime })

            // Only the adapter and layout manager that match displayType are attached; the other
            // adapter still holds current data but is not shown.
            val adapter = when (displayType) {
                DisplayType.LIST -> listAdapter
                DisplayType.ICONS -> iconAdapter
            }
            foodsRecycler.adapter = adapter

            val layoutManager = when (displayType) {
                DisplayType.LIST -> listLayoutManager
                DisplayType.ICONS -> iconLayoutManager
            }
            foodsRecycler.layoutManager = layoutManager
        }
    }
}
