/*
 * Shows diary foods in a RecyclerView. Each row has the name, the formatted creation time, a
 * background image, a safety badge driven by SafeFoodCache, and edit and delete buttons. setData
 * replaces the whole list. onBindViewHolder hands each ViewHolder the three callbacks, wrapping
 * delete so the adapter drops the row itself before passing the food on. The callbacks are vars,
 * so a caller can swap them after construction, and rows bound after that use the new ones.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.foodadapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.domain.model.background
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.setVisibleIf

class FoodListAdapter(
        var onFoodClicked: (Food) -> Unit = {},
        var onFoodDeleteClicked: (Food) -> Unit = {},
        var onFoodEditClicked: (Food) -> Unit = {}
) : RecyclerView.Adapter<FoodListAdapter.ViewHolder>() {

    // Backing list owned by the adapter; only setData and the delete wrapper change it, and
    // getItemCount reads its size.
    private val data = ArrayList<Food>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_food_list, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The delete wrapper finds the food by equality instead of using the bound position,
        // because positions shift after earlier removals. If indexOf gives -1 because the food is
        // already gone, for example after a second tap, nothing is notified and the outer callback
        // is not called.
        val food = data[position]

        // Deleting removes the item from the list before forwarding the callback
        holder.bind(food, onFoodClicked, onFoodDeleteClicked = {
            val index = data.indexOf(it)
            if (index == -1) return@bind
            notifyItemRemoved(index)
            data.remove(it)
            onFoodDeleteClicked(it)
        }, onFoodEditClicked = onFoodEditClicked
        )
    }

    override fun getItemCount(): Int {
        return data.size
    }

    // Replaces everything without diffing: oldSize is read before clear so the removal notice
    // covers the old rows, then every new row is announced; 3 old and 5 new gives removal of 0..2,
    // then insertion of 0..4.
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
        private val time: TextView = itemView.findViewById(R.id.tvTime)
        private val foodCard: CardView = itemView.findViewById(R.id.foodCard)
        private val edit: FrameLayout = itemView.findViewById(R.id.edit)
        private val delete: FrameLayout = itemView.findViewById(R.id.delete)
        private val safety: ImageView = itemView.findViewById(R.id.safetyBadge)

        fun bind(
                food: Food,
                onFoodClicked: (Food) -> Unit,
                onFoodDeleteClicked: (Food) -> Unit,
                onFoodEditClicked: (Food) -> Unit
        ) {
            // Listeners are set again on every bind so a recycled holder reports the food it now
            // shows, not the one it held before.
            foodCard.setOnClickListener {
                onFoodClicked(food)
            }
            addSmallBounce(edit, delete)

            edit.setOnClickListener {
                onFoodEditClicked(food)
            }

            delete.setOnClickListener {
                onFoodDeleteClicked(food)
            }
            setVisibleIf(safety, SafeFoodCache.isSafe(food))
            text.text = food.capitalizedName()
            time.text = TimeUtils.getFormattedTimeString(food.creationDateTime())
            Glide.with(itemView)
                    .load(food.background?.get())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions().centerCrop())
                    .into(image)
        }
    }
}
