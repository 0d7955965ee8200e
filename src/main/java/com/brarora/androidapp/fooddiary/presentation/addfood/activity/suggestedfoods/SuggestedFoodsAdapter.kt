/*
 * A RecyclerView adapter that keeps the full list of food templates and derives the visible rows
 * on demand by filtering that list with the current query. Every size, bind and result-count
 * request recomputes the filtered list, so the rows shown reflect both data and filterQuery.
 * setData and applyFilter each snapshot the visible list before changing state, then diff old
 * against new and dispatch the changes so the item animator can run. Row taps go straight to the
 * callback passed at construction.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.suggestedfoods

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.background
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.util.addBounce

import me.grantland.widget.AutofitTextView

class SuggestedFoodsAdapter(
    private val onSuggestedFoodClicked: (FoodTemplate) -> Unit,
) : RecyclerView.Adapter<SuggestedFoodsAdapter.ViewHolder>() {

    /**
     * Unfiltered source list; only setData changes it.
     */
    private val data = mutableListOf<FoodTemplate>()
    /**
     * Stored lower-cased by applyFilter.
     */
    private var filterQuery: String = ""

    private fun getDisplayData(): List<FoodTemplate> {

        return data.filter {
            // A row matches when the query appears in the normalised name or in the lower-cased
            // brand. For example, a query of "mil" matches brand "Milk Co".
            it.normalisedName().contains(filterQuery) || it.brand.lowercase().contains(filterQuery)
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {

        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_suggested_food,
                parent,
                false
            )
        )
    }

    /**
     * Refilters the whole list on every bind, so the work per row grows with the size of data.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        holder.bind(
            foodTemplate = getDisplayData()[position],
            onSuggestedFoodClicked = onSuggestedFoodClicked
        )
    }

    override fun getItemCount(): Int {

        return getDisplayData().size
    }

    fun setData(newData: List<FoodTemplate>) {

        // Snapshot of the visible rows under the current filter, taken before data is replaced.
        val oldData = ArrayList(getDisplayData())
        with(data) {
            clear()
            addAll(newData)
        }

        DiffUtil.calculateDiff(
            getDiffCallback(oldData, getDisplayData())
        ).dispatchUpdatesTo(this)
    }

    fun applyFilter(query: String) {

        // The old visible list is computed with the previous query before filterQuery changes.
        // Swapping these two lines would make old and new identical, so no changes would be
        // dispatched.
        val oldData = getDisplayData()
        filterQuery = query.lowercase()

        DiffUtil.calculateDiff(
            getDiffCallback(oldData, getDisplayData())
        ).dispatchUpdatesTo(this)
    }

    /**
     * Number of rows after filtering; the header uses it to decide whether to show the row.
     */
    val resultCount: Int
        get() = getDisplayData().size

    private fun getDiffCallback(
        oldData: List<FoodTemplate>,
        newData: List<FoodTemplate>
    ) = object : DiffUtil.Callback() {

        override fun getOldListSize(): Int {

            return oldData.size
        }

        override fun getNewListSize(): Int {

            return newData.size
        }

        // Identity is the uuid, so an item whose name changes is updated in place rather than
        // removed and reinserted.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

            return oldData[oldItemPosition].uuid == newData[newItemPosition].uuid
        }

        // Only name, image URL and ingredients are compared, so a change in another field, such as
        // brand, does not rebind the row.
        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

            val oldFood = oldData[oldItemPosition]
            val newFood = newData[newItemPosition]

            return oldFood.normalisedName() == newFood.normalisedName() &&
                oldFood.imageUrl == newFood.imageUrl &&
                oldFood.ingredients == newFood.ingredients
        }
    }

    class ViewHolder(
        itemView: View,
    ) : RecyclerView.ViewHolder(itemView) {

        private val image: ImageView = itemView.findViewById(R.id.ivIcon)
        private val name: AutofitTextView = itemView.findViewById(R.id.tvName)

        fun bind(
            foodTemplate: FoodTemplate,
            onSuggestedFoodClicked: (FoodTemplate) -> Unit
        ) {

            // Loads the template's background value cropped to a circle, with a cross-fade.
            Glide.with(itemView)
                .load(foodTemplate.background?.get())
                .apply(
                    RequestOptions()
                        .circleCrop()
                )
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(image)

            name.text = foodTemplate.name

            addBounce(itemView)

            // The listener is replaced on each bind, so a recycled holder always reports the
            // template it currently shows.
            itemView.setOnClickListener {
                onSuggestedFoodClicked.invoke(foodTemplate)
            }
        }
    }
}
