/*
 * Backs a RecyclerView list of food templates that the user can narrow with a text filter. The
 * full list lives in data, and every read (item count, binding, display size) rebuilds the
 * filtered, sorted list from it. Adapter positions therefore always index that derived list, never
 * data itself. Changing filter diffs the old and new derived lists, while setData clears the
 * filter and then replaces the whole list.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.dialog

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.domain.model.getBackground
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.util.tools.addSmallBounce

class FoodResultAdapter(
    private val onFoodAdded: (FoodTemplate) -> Unit = {},
    private val onFoodEditClicked: (FoodTemplate) -> Unit = {}
) : RecyclerView.Adapter<FoodResultAdapter.ViewHolder>() {

    // Unfiltered source list; only setData writes to it.
    private val data = ArrayList<FoodTemplate>()

    var filter: String = ""
        set(value) {
            // The old display list must be copied before field changes, because getDisplayData
            // reads filter; after the assignment the same call yields the new list. DiffUtil then
            // sends moves, inserts and removals rather than a full refresh.
            val oldDisplayData = ArrayList<FoodTemplate>()
            oldDisplayData.addAll(getDisplayData())
            field = value
            val newDisplayData = getDisplayData()
            DiffUtil.calculateDiff(getDiffCallback(oldDisplayData, newDisplayData)).dispatchUpdatesTo(this)
        }

    // Keeps names that contain the filter, ignoring case, and orders them by where the match
    // starts; sortedBy is stable, so ties keep data order. With filter "an", "anchovy" (index 0)
    // comes before "banana" (index 1). An empty filter matches every name at index 0, so data
    // comes back in its original order.
    private fun getDisplayData(): List<FoodTemplate> {
        return data
            .filter { it.name.lowercase().contains(filter.lowercase()) }
            .sortedBy { it.name.indexOf(filter, ignoreCase = true) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_food_result, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getDisplayData()[position], onFoodAdded, onFoodEditClicked)
    }

    override fun getItemCount(): Int = getDisplayData().size

    // Assigning filter first dispatches a diff back to the full old list, so oldCount is the whole
    // old data size; all old rows are then reported removed and all new rows inserted.
    fun setData(newData: List<FoodTemplate>) {
        filter = ""
        val oldCount = itemCount

        data.clear()
        data.addAll(newData)

        notifyItemRangeRemoved(0, oldCount)
        notifyItemRangeInserted(0, itemCount)
    }

    // Gives the same count as getItemCount, for callers outside RecyclerView.
    fun getDisplayDataSize(): Int = getDisplayData().size

    // Rows are matched by uuid, so a food keeps its row across filter changes; equals decides
    // whether a matched row needs rebinding.
    private fun getDiffCallback(oldList: List<FoodTemplate>, newList: List<FoodTemplate>): DiffUtil.Callback {
        return object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldList.size
            }

            override fun getNewListSize(): Int {
                return newList.size
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition] == newList[newItemPosition]
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldList[oldItemPosition].uuid == newList[newItemPosition].uuid
            }
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val image = itemView.findViewById<ImageView>(R.id.ivIcon)
        private val text = itemView.findViewById<TextView>(R.id.tvName)
        private val add = itemView.findViewById<ImageView>(R.id.btAdd)
        private val safety = itemView.findViewById<ImageView>(R.id.safetyBadge)

        /**
         * Row taps reach onEditFoodClicked, because the later listener on itemView replaces the
         * first one; the add button calls onFoodAdded. Badge visibility follows
         * SafeFoodCache.isSafe, and the image loads the food's background with a cross-fade,
         * cropped to fill.
         */
        fun bind(
            food: FoodTemplate,
            onFoodAdded: (FoodTemplate) -> Unit,
            onEditFoodClicked: (FoodTemplate) -> Unit,
        ) {
            itemView.setOnClickListener { onFoodAdded(food) }
            safety.setVisibleIf(SafeFoodCache.isSafe(food))

            addSmallBounce(add)
            add.setOnClickListener { onFoodAdded(food) }
            itemView.setOnClickListener { onEditFoodClicked(food) }

            text.text = food.capitalizedName()
            Glide
                .with(itemView)
                .load(food.getBackground()?.get())
                .transition(DrawableTransitionOptions.withCrossFade())
                .apply(RequestOptions().centerCrop())
                .into(image)
        }
    }
}
