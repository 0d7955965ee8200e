/*
 * Shows food templates as tappable cards, each with the template name and a centre-cropped image
 * loaded by Glide. The owner passes a click callback at construction and replaces the whole list
 * through setData. Every bound card hands its template to that callback.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.suggestedfood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.getBackground
import com.brarora.androidapp.fooddiary.util.addBounce
import me.grantland.widget.AutofitTextView

class SuggestedFoodAdapter(
        private val onClick: (foodTemplate: FoodTemplate) -> Unit
) : RecyclerView.Adapter<SuggestedFoodAdapter.ViewHolder>() {

    /**
     * Owned by the adapter; setData copies the caller's elements into it, so later changes to the
     * caller's list are not seen.
     */
    private val data = mutableListOf<FoodTemplate>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_suggested_food_diary, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], onClick)
    }

    override fun getItemCount(): Int = data.size

    fun setData(newData: List<FoodTemplate>) {
        val itemCount = data.size
        data.clear()
        data.addAll(newData)

        // Reports removal of all old rows and then insertion of all new ones, so every row is
        // rebound even when an item is unchanged.
        notifyItemRangeRemoved(0, itemCount)
        notifyItemRangeInserted(0, data.size)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val image: ImageView = itemView.findViewById(R.id.ivImage)

        private val text: AutofitTextView = itemView.findViewById(R.id.tvName)

        fun bind(food: FoodTemplate, onClick: (food: FoodTemplate) -> Unit) {
            addBounce(itemView)
            // The listener is set again on each bind, so a recycled card reports the template it
            // now shows.
            itemView.setOnClickListener { onClick(food) }

            text.setText(food.name)

            Glide.with(itemView)
                    .load(food.getBackground()?.get())
                    .apply(RequestOptions().centerCrop())
                    .into(image)
        }
    }
}
