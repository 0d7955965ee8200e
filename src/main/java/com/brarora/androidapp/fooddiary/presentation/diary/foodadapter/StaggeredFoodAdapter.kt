/*
 * Shows foods as picture tiles in a staggered grid, with each tile's height set by its position.
 * getItemViewType maps each position to one of three size types in a repeating eight-item cycle.
 * The ViewHolder reads that type back through itemViewType while binding to pick the image height.
 * setData replaces the whole list, and onFoodClicked reaches the tiles only through each tile's
 * click listener.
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
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.domain.model.background
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.dpToPx
import com.brarora.androidapp.fooddiary.util.setVisibleIf

class StaggeredFoodAdapter(
    var onFoodClicked: (Food) -> Unit = {}
) : RecyclerView.Adapter<StaggeredFoodAdapter.ViewHolder>() {

    companion object {
        private const val TYPE_FULL = 1
        private const val TYPE_HALF = 2
        private const val TYPE_QUARTER = 3
    }

    // Keeps foods in the order given to setData; MealSectionAdapter passes them sorted by creation
    // time.
    private val data = ArrayList<Food>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_food,
                parent,
                false
            )
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(data[position], onFoodClicked)

    override fun getItemCount(): Int = data.size

    // Tile sizes repeat in a pattern of eight items.
    override fun getItemViewType(position: Int): Int = when (position % 8) {
        // Positions 0 to 7 give quarter, half, quarter, half, quarter, full, full, quarter;
        // position 13 gives 13 % 8 = 5, so TYPE_FULL.
        1, 3 -> TYPE_HALF
        5, 6 -> TYPE_FULL
        else -> TYPE_QUARTER
    }

    fun setData(newData: List<Food>) {
        val oldItemCount = data.size
        data.clear()
        data.addAll(newData)
        // Reports all old items removed and all new ones inserted, so every tile rebinds, height
        // included, without diffing.
        notifyItemRangeRemoved(0, oldItemCount)
        notifyItemRangeInserted(0, data.size)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val placeholder = itemView.findViewById<ImageView>(R.id.ivPlaceholder)
        private val image = itemView.findViewById<ImageView>(R.id.ivIcon)
        private val text = itemView.findViewById<TextView>(R.id.tvName)
        private val time = itemView.findViewById<TextView>(R.id.tvTime)
        private val safety = itemView.findViewById<ImageView>(R.id.safetyBadge)

        fun bind(
            food: Food,
            onFoodClicked: (Food) -> Unit
        ) {
            addBounce(itemView)
            // The listener is replaced on every bind, so a recycled view always reports the food
            // it currently shows.
            itemView.setOnClickListener { onFoodClicked(food) }

            text.text = food.capitalizedName()
            time.text = TimeUtils.getFormattedTimeString(food.creationDateTime())
            safety.setVisibleIf(SafeFoodCache.isSafe(food))
            // The image is center-cropped, so it fills whatever height is set below.
            Glide.with(itemView)
                .load(food.background?.get())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions().centerCrop())
                .into(image)

            // Heights are in dp and converted by dpToPx; getItemViewType returns only these three
            // types, so the else branch is not reached from this adapter.
            val height = when (itemViewType) {
                TYPE_FULL -> 256F
                TYPE_HALF -> 160F
                TYPE_QUARTER -> 128F
                else -> throw AssertionError()
            }.dpToPx()

            // apply returns the same LayoutParams object, so the placeholder gets that instance
            // too and both views share one height, for example 160dp on a TYPE_HALF tile.
            val layoutParams = image.layoutParams.apply { this.height = height }
            image.layoutParams = layoutParams
            placeholder.layoutParams = layoutParams
        }
    }
}
