/*
 * Compact allergen list that shows only a tinted icon for each AllergenTemplate, with no name or
 * safety badge. Each template is converted to an Allergen so the shared AllergenResFactory can
 * look up its icon and colour. setAllergens replaces all items at once.
 */
package com.brarora.androidapp.fooddiary.presentation.common.allergen

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate

class SmallIconAllergenAdapter(
    private val allergenResFactory: AllergenResFactory = AllergenResFactory()
) : RecyclerView.Adapter<SmallIconAllergenAdapter.ViewHolder>() {

    private val data = mutableListOf<AllergenTemplate>()

    class ViewHolder(
        itemView: View,
        private val resFactory: AllergenResFactory
    ) : RecyclerView.ViewHolder(itemView) {

        private val icon: ImageView = itemView.findViewById(R.id.ivIcon)

        fun bind(allergen: AllergenTemplate) {
            Glide.with(itemView)
                .load(resFactory.getIconResFor(allergen.toAllergen(0L), itemView.context))
                .into(icon)
            // The colour is resolved with a null theme and wrapped as a single-state background
            // tint.
            icon.backgroundTintList = ColorStateList.valueOf(
                itemView.context.resources.getColor(
                    resFactory.getColorResFor(allergen.toAllergen(0L), itemView.context),
                    null
                )
            )
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_allergen_small,
            parent,
            false
        ),
        allergenResFactory
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size

    fun setAllergens(newData: List<AllergenTemplate>) {
        val currentSize = data.size
        data.clear()
        data.addAll(newData)

        // As in the full-size adapter, the old range is reported removed and then the new range
        // inserted. Sending an empty list after 4 items gives remove(0, 4) then insert(0, 0).
        notifyItemRangeRemoved(0, currentSize)
        notifyItemRangeInserted(0, data.size)
    }

}
