/*
 * Shows ingredient templates as coloured pills, each with a remove button, in a RecyclerView.
 * setIngredients replaces the list, sorts it by the type that IngredientTypeFactory gives for each
 * normalised name, and sends the changes through DiffUtil. onBindViewHolder asks the factory for
 * the type again and passes its colour resource to ViewHolder.bind, which tints the pill and wires
 * the remove button. The adapter never drops an item itself: the callback only reports the click,
 * and the caller must pass the new list to setIngredients.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.ingredientpicker

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.androidapp.fooddiary.presentation.common.ingredient.IngredientTypeFactory
import com.brarora.androidapp.fooddiary.util.addBounce

class IngredientAdapter(
    private val onIngredientRemoved: (IngredientTemplate) -> Unit,
    private val ingredientTypeFactory: IngredientTypeFactory = IngredientTypeFactory(),
) : RecyclerView.Adapter<IngredientAdapter.ViewHolder>() {

    /**
     * Backing list owned by the adapter and changed only inside setIngredients, so every change
     * goes through the DiffUtil dispatch.
     */
    private val data: ArrayList<IngredientTemplate> = arrayListOf()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val name: TextView = itemView.findViewById(R.id.tvName)
        private val delete: ImageView = itemView.findViewById(R.id.btRemove)
        private val root = itemView.findViewById<LinearLayout>(R.id.root)

        fun bind(
            ingredient: IngredientTemplate,
            onIngredientRemoved: (IngredientTemplate) -> Unit,
            colorRes: Int,
        ) {
            // The colour resource is resolved with no theme, so the pill colour does not follow
            // the current theme.
            val color = itemView.resources.getColor(colorRes, null)

            addBounce(delete)
            // The click listener is set again on every bind, so a recycled holder reports the
            // ingredient it shows now, not the one it was built for.
            delete.setOnClickListener {
                onIngredientRemoved(ingredient)
            }

            name.text = ingredient.normalisedName()
            name.setTextColor(color)

            // The remove button and the pill root get the same tint, which makes them read as a
            // single pill.
            listOf(delete, root).forEach { view ->
                view.backgroundTintList =
                    ColorStateList.valueOf(
                        color
                    )
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_ingredient_pill_delete, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The type is looked up again on each bind instead of being stored, so colour and sort
        // order both come from the same getType call.
        val type = ingredientTypeFactory.getType(
            name = data[position].normalisedName()
        )
        holder.bind(
            ingredient = data[position],
            onIngredientRemoved = onIngredientRemoved,
            colorRes = type.colorRes
        )
    }

    override fun getItemCount(): Int {
        return data.count()
    }

    fun setIngredients(
        newData: List<IngredientTemplate>,
    ) {
        // Copies the old items before the in-place clear; without the copy the diff would compare
        // the new list against itself and dispatch no changes.
        val oldData = data.toList()
        data.clear()
        // sortedBy is stable, so ingredients of the same type keep the order the caller passed.
        data.addAll(
            newData
                .sortedBy { ingredientTypeFactory.getType(it.normalisedName()) }
        )
        DiffUtil.calculateDiff(getDiffCallback(oldData, data)).dispatchUpdatesTo(this)
    }

    private fun getDiffCallback(
        oldData: List<IngredientTemplate>,
        newData: List<IngredientTemplate>
    ): DiffUtil.Callback {
        return object : DiffUtil.Callback() {
            override fun getOldListSize(): Int = oldData.size

            override fun getNewListSize(): Int = newData.size

            /**
             * Identity is the normalised name, so two templates whose normalised names match count
             * as the same row.
             */
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = oldData[oldItemPosition]
                val new = newData[newItemPosition]
                return old.normalisedName() == new.normalisedName()
            }

            /**
             * Only the name and imageUrl decide whether a row is rebound; other fields are not
             * compared.
             */
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val old = oldData[oldItemPosition]
                val new = newData[newItemPosition]
                return old.normalisedName() == new.normalisedName() &&
                        old.imageUrl == new.imageUrl
            }
        }
    }

}
