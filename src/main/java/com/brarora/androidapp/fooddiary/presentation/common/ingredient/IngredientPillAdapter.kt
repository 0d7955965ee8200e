/*
 * Shows ingredients as coloured pills in a RecyclerView. Each pill is tinted and labelled by the
 * IngredientType that IngredientTypeFactory derives from the ingredient's normalised name.
 * setIngredients replaces the list and sorts it by type. onBindViewHolder then looks the type up
 * again for each position, and ViewHolder.bind applies the colour, the category label and the
 * safety badge.
 */
package com.brarora.androidapp.fooddiary.presentation.common.ingredient

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.presentation.common.ingredient.IngredientTypeFactory.IngredientType
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication

class IngredientPillAdapter(private val ingredientTypeFactory: IngredientTypeFactory = IngredientTypeFactory()) : RecyclerView.Adapter<IngredientPillAdapter.ViewHolder>() {

    /**
     * Owned by the adapter, changed only through setIngredients and kept sorted by ingredient
     * type.
     */
    private val data = mutableListOf<Ingredient>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_ingredient_pill, parent, false)
        return ViewHolder(view)
    }

    /**
     * The type is computed again on each bind from the same normalised name used for sorting, so a
     * pill's colour matches its sort position.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int): Unit = holder.bind(data[position], ingredientTypeFactory.getType(data[position].normalisedName()))

    override fun getItemCount() = data.size

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val name: TextView = itemView.findViewById(R.id.tvName)
        private val root: LinearLayout = itemView.findViewById(R.id.root)
        private val category: TextView = itemView.findViewById(R.id.category)
        private val safety: ImageView = itemView.findViewById(R.id.safetyBadge)

        fun bind(ingredient: Ingredient, ingredientType: IngredientType) {
            val color: Int = itemView.resources.getColor(ingredientType.colorRes, null)
            name.apply {
                text = ingredient.normalisedName()
                setTextColor(color)
            }
            category.apply {
                backgroundTintList = ColorStateList.valueOf(color)
                text = BaseApplication.getString(ingredientType.nameRes).lowercase()
            }
            // Pills of type OTHER show no category label, only the coloured name.
            category.setVisibleIf(ingredientType != IngredientType.OTHER)
            safety.setVisibleIf(SafeFoodCache.isSafe(ingredient))
            root.backgroundTintList = ColorStateList.valueOf(color)
        }
    }

    fun setIngredients(newData: List<Ingredient>) {
        val oldLength = this.data.size
        this.data.clear()
        // Enums compare by declaration order, so VITAMIN pills come first and OTHER pills last.
        // sortedBy is stable, so ingredients of the same type keep their input order.
        this.data.addAll(newData.sortedBy { ingredientTypeFactory.getType(it.normalisedName()) })
        // Removing the whole old range and then inserting the whole new one keeps RecyclerView's
        // item count in step with data. Without the removal call the counts would disagree.
        this.notifyItemRangeRemoved(0, oldLength)
        this.notifyItemRangeInserted(0, this.data.size)
    }
}
