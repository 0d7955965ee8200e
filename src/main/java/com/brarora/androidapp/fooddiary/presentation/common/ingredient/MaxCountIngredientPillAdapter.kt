package com.brarora.androidapp.fooddiary.presentation.common.ingredient

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import kotlin.ranges.coerceAtMost

/**
 * Only supports a max count of shown items.
 * If this count has been reached the last item will be replaced by more... to allow the user to see more ingredients.
 */
class MaxCountIngredientPillAdapter : RecyclerView.Adapter<MaxCountIngredientPillAdapter.ViewHolder>() {

    companion object {
        /**
         * At most six pills are shown, and the sixth slot is always the more pill when it exists.
         */
        private const val MAX_COUNT = 6

        private const val NORMAL_PILL = 1
        private const val MORE_PILL = 2
    }

    private val data = mutableListOf<Ingredient>()

    /**
     * Both view types use the same layout. The view type still keeps more and normal pills in
     * separate recycling pools.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ingredient_pill, parent, false)
        return ViewHolder(view)
    }

    /**
     * The remaining count is data.size - (MAX_COUNT - 1), which covers the ingredients from index
     * MAX_COUNT - 1 (5) on that get no named pill. With 9 ingredients, 5 are named and the pill
     * reports 4. With exactly 6, it reports 1.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(data[position], getItemViewType(position) == NORMAL_PILL, data.size - (MAX_COUNT - 1))

    override fun getItemCount() = data.size.coerceAtMost(MAX_COUNT)

    /**
     * Only position 5 can be a MORE_PILL, and it exists only with at least 6 ingredients because
     * the item count is capped at MAX_COUNT.
     */
    override fun getItemViewType(position: Int): Int = if (position == MAX_COUNT - 1) MORE_PILL else NORMAL_PILL

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val name: TextView = itemView.findViewById(R.id.tvName)
        private val category: TextView = itemView.findViewById(R.id.category)
        private val safety: ImageView = itemView.findViewById(R.id.safetyBadge)

        fun bind(ingredient: Ingredient, isNormal: Boolean, remainingIngredients: Int) {
            safety.setVisibleIf(SafeFoodCache.isSafe(ingredient))
            // The category label is always hidden here, unlike in IngredientPillAdapter.
            category.setVisibility(View.GONE)
            if (isNormal) {
                name.text = ingredient.normalisedName()
            } else {
                name.text = BaseApplication.getString(R.string.ingredient_pill_more, remainingIngredients)
            }
        }
    }

    fun setIngredients(newData: List<Ingredient>) {
        val oldLength = this.itemCount
        this.data.clear()
        // Input order is kept, with no sorting by type.
        this.data.addAll(newData)
        this.notifyItemRangeRemoved(0, oldLength)
        this.notifyItemRangeInserted(0, this.itemCount)
    }
}
