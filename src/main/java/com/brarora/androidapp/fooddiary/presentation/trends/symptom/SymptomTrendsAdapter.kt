/*
 * Lists symptoms with the number of foods associated with each, sorted by that number, with an
 * optional text filter. setData and filter replace the contents and report the whole list as
 * removed and then reinserted. Binding reads each row from a filtered, sorted view that is
 * recomputed on every access, and clicks pass the symptom to the supplied callback.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.symptom

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.util.tools.dpToPx
import com.brarora.mvpkit.core.util.tools.setMargins

import java.util.HashMap

class SymptomTrendsAdapter(private val onClick: (Symptom) -> Unit) :
    RecyclerView.Adapter<SymptomTrendsAdapter.ViewHolder>() {

    /**
     * Maps each symptom to its associated food count; besides the query, this is the only stored
     * state.
     */
    private val data: HashMap<Symptom, Int> = hashMapOf()
    private var query = ""

    /**
     * Queries shorter than 3 characters show every symptom. For example, "he" shows all of them,
     * while "hea" keeps only symptoms whose normalised name contains "hea".
     */
    private val displayData: Map<Symptom, Int>
        get() =
            if (query.length >= 3)
                data.filter { it.key.normalisedName().contains(query) }
            else
                data

    /**
     * Recomputed on each access with the largest count first; symptoms with equal counts follow
     * the map's iteration order.
     */
    private val keys: List<Symptom>
        get() =
            displayData.keys.sortedByDescending { data.getOrElse(it) { 0 } }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            LayoutInflater
                .from(parent.context)
                .inflate(R.layout.item_symptom_trends, parent, false)
        )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val key = keys[position]
        holder.bind(
            symptom = key,
            associatedFoodCount = displayData[key]!!,
            isFirst = position == 0,
            onClick = onClick
        )
    }

    override fun getItemCount() = displayData.size

    fun setData(newData: Map<Symptom, Int>) {
        // The old count must be read before clearing, so the removal notice covers the rows that
        // were actually shown.
        val itemCount = itemCount
        data.clear()
        data.putAll(newData)
        notifyItemRangeRemoved(0, itemCount)
        notifyItemRangeInserted(0, getItemCount())
    }

    fun filter(query: String) {
        // Removal is announced with the count under the old query, before the query changes, and
        // insertion uses the count under the new one.
        notifyItemRangeRemoved(0, itemCount)
        this.query = query.lowercase().trim()
        notifyItemRangeInserted(0, itemCount)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val name: TextView = itemView.findViewById(R.id.tvName)
        private val count: TextView = itemView.findViewById(R.id.tvFoodCount)
        private val root: CardView = itemView.findViewById(R.id.cvRoot)

        fun bind(
            symptom: Symptom,
            associatedFoodCount: Int,
            isFirst: Boolean,
            onClick: (Symptom) -> Unit
        ) {
            itemView.setOnClickListener { onClick(symptom) }
            addBounce(itemView)
            name.text = symptom.capitalizedName()

            // Only the first row gets a 56 dp top margin; the rest use 4 dp on every side.
            if (isFirst) root.setMargins(dpToPx(4f), dpToPx(56f), dpToPx(4f), dpToPx(4f))
            else root.setMargins(dpToPx(4f), dpToPx(4f), dpToPx(4f), dpToPx(4f))

            // The count is capped at 5 and subtracted from 6, so 0 foods gives 6, 2 gives 4, and 5
            // or more gives 1.
            val backgroundTintInt =
                LogRating.from(6f - associatedFoodCount.toFloat().coerceAtMost(5f)).colorRes

            count.backgroundTintList =
                ColorStateList.valueOf(itemView.context.getColor(backgroundTintInt))
            // Counts above 10 use the capped message with 10; counts of 10 and below use the
            // plural form.
            count.text =
                if (associatedFoodCount > 10) itemView.context.getString(
                    R.string.symptoms_trends_max_food_count,
                    10
                )
                else itemView.context.resources.getQuantityString(
                    R.plurals.default_food_plural,
                    associatedFoodCount,
                    associatedFoodCount
                )
        }
    }
}
