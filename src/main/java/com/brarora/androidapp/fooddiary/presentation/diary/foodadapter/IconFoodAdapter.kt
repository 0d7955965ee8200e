/*
 * Shows foods as tiles with a name and a picture in a RecyclerView, with a single click callback
 * and no edit or delete handling. setData swaps in a whole new list. Each ViewHolder binds its
 * food's name and loads either the saved photo file or the background image through Glide.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.foodadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.background
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import java.io.File

class IconFoodAdapter(
        var onFoodClicked: (Food) -> Unit = {}
) : RecyclerView.Adapter<IconFoodAdapter.ViewHolder>() {

    private val data = ArrayList<Food>()

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        return ViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_food_icon,
                        parent, false
                ))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val food = data[position]
        holder.bind(
                food,
                onFoodClicked
        )
    }

    override fun getItemCount(): Int = data.size

    // Full replacement with no diffing: oldSize is read before clear, all old rows are announced
    // as removed, then all new ones as inserted; 4 old and 0 new removes 4 and inserts none.
    fun setData(newData: List<Food>) {
        val oldSize = data.size
        data.clear()
        data.addAll(newData)

        notifyItemRangeRemoved(0, oldSize)
        notifyItemRangeInserted(0, data.size)
    }

    class ViewHolder(itemView : View) : RecyclerView.ViewHolder(itemView) {

        private val image: ImageView = itemView.findViewById(R.id.ivIcon)
        private val text: TextView = itemView.findViewById(R.id.tvName)

        fun bind(
                food: Food,
                onFoodClicked: (Food) -> Unit
        ) {
            // Reset on every bind so a recycled tile clicks through to the food it currently
            // shows.
            itemView.setOnClickListener {
                onFoodClicked(food)
            }
            // The photo branch's let yields Glide's non-null target, so the fallback after ?: runs
            // only when photoPath is null, not when the file fails to load.
            text.text = food.capitalizedName()
            // Prefer the user's photo; fall back to the food's background image
            food.photoPath?.let { path ->
                Glide.with(itemView)
                        .load(File(path))
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .apply(RequestOptions().centerCrop())
                        .into(image)
            } ?: Glide.with(itemView)
                    .load(food.background?.get())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions().centerCrop())
                    .into(image)
        }
    }
}
