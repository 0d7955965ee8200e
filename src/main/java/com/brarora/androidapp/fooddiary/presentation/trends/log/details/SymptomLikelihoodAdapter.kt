/*
 * Lists symptoms with their likelihood bars, highest likelihood first. Symptoms are held in an
 * unordered hash map. Every position lookup sorts the keys again, so the item count and each bound
 * row follow the current map contents after setData.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.common.bar.PercentageBarView

class SymptomLikelihoodAdapter : RecyclerView.Adapter<SymptomLikelihoodAdapter.ViewHolder>() {

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val nameText: TextView = itemView.findViewById(R.id.name)
        private val progress: PercentageBarView = itemView.findViewById(R.id.percentageBar)

        fun bind(name: String, likelihood: Float) {
            nameText.text = name
            progress.setValue(likelihood)
        }
    }

    private val data = hashMapOf<String, Float>()

    /**
     * Sorts on each call. For {"Bloating": 0.7, "Headache": 0.2}, position 0 is Bloating and
     * position 1 is Headache. Equal values have no fixed order.
     */
    private fun getKeys(): List<String> = data.keys.sortedByDescending { data[it]!! }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_symptom_percentage, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getKeys()[position], data[getKeys()[position]]!!)
    }

    override fun getItemCount(): Int {
        return getKeys().size
    }

    fun setData(newData: Map<String, Float>) {
        val oldSize = data.size

        data.clear()
        data.putAll(newData)

        // Removing every old row and then inserting every new one makes the whole list redraw. An
        // empty map leaves zero rows.
        notifyItemRangeRemoved(0, oldSize)
        notifyItemRangeInserted(0, data.size)
    }
}
