/*
 * Shows a filterable list of food templates, each with its allergen icons, its warning notes and
 * an add button. The adapter keeps the full list in `data` and recomputes the visible list from
 * `data` and `query` on every call, so positions always refer to the filtered list. `setData` and
 * `filter` snapshot the visible list before changing state, then let DiffUtil animate the
 * difference. Warning notes live in a separate map that `setWarningNotes` replaces and then
 * rebinds. On a tap, a row plays its own animation before it calls the `onFoodAdded` callback.
 */
package com.brarora.androidapp.fooddiary.presentation.foodhistory

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.warnings.WarningNotesAdapter
import com.brarora.androidapp.fooddiary.presentation.common.allergen.SmallIconAllergenAdapter
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.github.florent37.viewanimator.ViewAnimator
import java.util.HashMap
import java.util.Locale

class FoodHistoryAdapter(private val onFoodAdded: (FoodTemplate) -> Unit) : RecyclerView.Adapter<FoodHistoryAdapter.ViewHolder>() {

    /**
     * Keyed by a food's normalisedName(); a food with no entry binds with an empty list, which
     * hides its warnings list.
     */
    private val warningNotes = HashMap<String, List<FoodNote>>()
    /**
     * Always held in lower case (Locale.ROOT), because `filter` lowercases it; an empty query
     * matches every item, since any string contains "".
     */
    private var query = ""
    private val data = ArrayList<FoodTemplate>()

    /**
     * Builds a new filtered list on each call rather than caching one, so every caller sees the
     * current `data` and `query`.
     */
    private fun getDisplayData(): List<FoodTemplate> {
        return data.filter { it.normalisedName().contains(query) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_history_food, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Filters the list twice for one row; both lookups give the same item because nothing
        // changes between them.
        holder.bind(getDisplayData()[position],
            warningNotes[getDisplayData()[position].normalisedName()] ?: emptyList(),
            onFoodAdded
        )
    }

    override fun getItemCount(): Int {
        return getDisplayData().size
    }

    fun setData(newData: List<FoodTemplate>) {
        val oldData = ArrayList<FoodTemplate>()
        // The old visible list must be copied before `data` is cleared; otherwise the diff would
        // compare the new list with itself.
        oldData.addAll(getDisplayData())
        this.data.clear()
        this.data.addAll(newData)

        // The diff runs over visible lists only, so items that the current query hides never
        // produce updates.
        DiffUtil.calculateDiff(getDiffCallback(oldData, getDisplayData())).dispatchUpdatesTo(this)
    }

    fun setWarningNotes(newNotes: Map<String, List<FoodNote>>) {
        warningNotes.clear()
        warningNotes.putAll(newNotes)
        // Rebinds every visible row rather than diffing, because notes are not part of
        // areContentsTheSame.
        notifyItemRangeChanged(0, getDisplayData().size)
    }

    fun filter(query: String) {
        val oldData = ArrayList<FoodTemplate>()
        oldData.addAll(getDisplayData())
        // The old list was captured under the previous query, so for example going from "ap" to
        // "app" removes only the rows that stop matching.
        this.query = query.lowercase(Locale.ROOT)

        val diff = getDiffCallback(oldData, getDisplayData())
        DiffUtil.calculateDiff(diff).dispatchUpdatesTo(this)
    }

    fun clearFilter() {
        filter("")
    }

    fun getResultSize(): Int {
        return getDisplayData().size
    }

    private fun getDiffCallback(oldList: List<FoodTemplate>, newList: List<FoodTemplate>) = object : DiffUtil.Callback() {

        override fun getOldListSize() = oldList.size

        override fun getNewListSize() = newList.size

        // Identity is the normalised name alone, so two templates with equal names count as the
        // same row.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
                oldList[oldItemPosition].normalisedName() == newList[newItemPosition].normalisedName()

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val old = oldList[oldItemPosition]
            val new = newList[newItemPosition]

            // Only the name and the allergens decide whether a row is rebound; other fields of
            // FoodTemplate changing does not refresh the row.
            return old.normalisedName() == new.normalisedName()
                && old.allergens == new.allergens
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val title: TextView = itemView.findViewById(R.id.name)
        private val allergens: RecyclerView = itemView.findViewById(R.id.allergens)
        private val add: ImageView = itemView.findViewById(R.id.add)
        private val check: ImageView = itemView.findViewById(R.id.addedCheck)
        private val warnings: RecyclerView = itemView.findViewById(R.id.warnings)
        private val allergenLayoutManager = LinearLayoutManager(view.context, LinearLayoutManager.HORIZONTAL, false)
        private val warningsLayoutManager = LinearLayoutManager(view.context, LinearLayoutManager.VERTICAL, false)
        private val allergenAdapter = SmallIconAllergenAdapter()
        private val warningsAdapter = WarningNotesAdapter()

        /**
         * Layout managers and child adapters belong to the holder and are reattached on each bind,
         * so a recycled row reuses them with the new food's data.
         */
        fun bind(food: FoodTemplate, warningNotes: List<FoodNote>, onFoodAdded: (FoodTemplate) -> Unit) {
            addBounce(add)

            title.text = food.capitalizedName()

            allergens.setVisibleIf(food.allergens.isNotEmpty())
            allergens.layoutManager = allergenLayoutManager
            allergenAdapter.setAllergens(food.allergens)
            allergens.adapter = allergenAdapter

            warnings.setVisibleIf(warningNotes.isNotEmpty())
            warnings.layoutManager = warningsLayoutManager
            warningsAdapter.setData(warningNotes)
            warnings.adapter = warningsAdapter

            // The tap hides the add button and disables it, so no second tap can start until the
            // animation chain ends.
            add.setOnClickListener {
                check.scaleX = 0f
                check.scaleY = 0f
                add.alpha = 0f
                add.isEnabled = false

                ViewAnimator
                    .animate(check)
                    .scale(0f, 1f)
                    .duration(500)
                    .start()

                // The 500 ms start delay lines up with the check's 500 ms scale-in, so the button
                // fades back over 1000 ms only after the check is fully shown.
                ViewAnimator
                    .animate(add)
                    .alpha(0f, 1f)
                    .startDelay(500)
                    .duration(1000)
                    .onStop {
                        // Runs once the fade-in stops, about 1.5 s after the tap: it re-enables
                        // the button, hides the check again and only then reports the food.
                        add.isEnabled = true
                        check.scaleX = 0f
                        check.scaleY = 0f

                        onFoodAdded(food)
                    }
                    .start()
            }
        }
    }
}
