/*
 * Shows allergens as RecyclerView rows, each with an icon, a name and a safety badge. The icon is
 * tinted, and the badge is driven by SafeFoodCache. Callers replace the whole list through
 * setAllergens, and each row is bound from that list by position. Every holder shares the
 * adapter's AllergenResFactory, so icons and colours follow the factory's name matching and
 * fallbacks.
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
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import me.grantland.widget.AutofitTextView

class IconAllergenAdapter(
    private val allergenResFactory: AllergenResFactory = AllergenResFactory()
) : RecyclerView.Adapter<IconAllergenAdapter.ViewHolder>() {

    /**
     * Owned by the adapter and changed only by setAllergens, so positions passed to
     * onBindViewHolder index into it.
     */
    private val data = mutableListOf<Allergen>()

    class ViewHolder(
        itemView: View,
        private val resFactory: AllergenResFactory
    ) : RecyclerView.ViewHolder(itemView) {

        private val icon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val name: AutofitTextView = itemView.findViewById(R.id.tvName)
        private val safety: ImageView = itemView.findViewById(R.id.safetyBadge)

        fun bind(allergen: Allergen) {
            Glide.with(itemView)
                .load(resFactory.getIconResFor(allergen, itemView.context))
                .into(icon)
            // The colour resource is resolved with a null theme and then applied as a single-state
            // tint on the icon's background.
            icon.backgroundTintList = ColorStateList.valueOf(
                itemView.context.resources.getColor(
                    resFactory.getColorResFor(allergen, itemView.context),
                    null
                )
            )

            // The badge reflects SafeFoodCache at bind time, so a later change in the cache shows
            // only once the row is bound again.
            safety.setVisibleIf(SafeFoodCache.isSafe(allergen))
            name.text = allergen.normalisedName()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_allergen_icon,
            parent,
            false
        ),
        allergenResFactory
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size

    fun setAllergens(newData: List<Allergen>) {
        val currentSize = data.size
        data.clear()
        data.addAll(newData)

        // The old count is reported removed before the new count is reported inserted. For
        // example, 3 old items and 5 new ones give remove(0, 3) then insert(0, 5), so every
        // visible row is rebound rather than diffed.
        notifyItemRangeRemoved(0, currentSize)
        notifyItemRangeInserted(0, data.size)
    }

}
