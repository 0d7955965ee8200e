/*
 * Shows the symptoms being added to a health entry as RecyclerView rows, each tinted with its
 * severity colour and carrying a delete button. The adapter owns its list: setData replaces it
 * wholesale, while addSymptom and removeSymptom match entries by normalisedName. Tapping delete
 * only reports the symptom through the constructor callback, so the row stays until the caller
 * calls removeSymptom.
 */
package com.brarora.androidapp.fooddiary.presentation.addhealth

import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.util.addBounce

class AddHealthSymptomAdapter(
    private val onSymptomRemoved: (Symptom) -> Unit
) : RecyclerView.Adapter<AddHealthSymptomAdapter.ViewHolder>() {

    private val data: ArrayList<Symptom> = ArrayList()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context)
            .inflate(R.layout.item_symptom_add_mood, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) =
        holder.bind(data[position], onSymptomRemoved)

    override fun getItemCount(): Int = data.size

    fun setData(newData: List<Symptom>) {
        val size = data.size
        data.clear()
        data.addAll(newData)

        // The old count is captured before clearing so the removal and insertion ranges are
        // correct. For example, with 3 old items and 2 new ones, rows 0 to 2 are reported removed
        // and rows 0 to 1 inserted.
        notifyItemRangeRemoved(0, size)
        notifyItemRangeInserted(0, data.size)
    }

    fun addSymptom(symptom: Symptom) {
        // Adding a symptom whose normalisedName is already present drops the old row first. The
        // symptom then reappears once, at the end, with its new severity.
        removeSymptom(symptom)
        data.add(symptom)
        notifyItemInserted(data.lastIndex)
    }

    fun removeSymptom(symptom: Symptom) {
        // Only the first entry with a matching normalisedName is removed. A symptom that is not in
        // the list returns without notifying anything.
        val foundSymptom = data.find { it.normalisedName() == symptom.normalisedName() } ?: return
        val index = data.indexOf(foundSymptom)
        if (index != -1) {
            data.remove(foundSymptom)
            notifyItemRemoved(index)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val root: LinearLayout = itemView.findViewById(R.id.root)
        private val text: TextView = itemView.findViewById(R.id.tvText)
        private val delete: ImageView = itemView.findViewById(R.id.btDelete)

        fun bind(symptom: Symptom, onSymptomRemoved: (Symptom) -> Unit) {
            // One severity colour resource drives the row background tint, the text colour and the
            // delete icon filter.
            val colorId = symptom.severity.colorRes
            root.backgroundTintList = itemView.resources.getColorStateList(
                colorId,
                null
            )
            text.setTextColor(itemView.resources.getColor(colorId, null))
            delete.setColorFilter(
                ContextCompat.getColor(itemView.context, colorId),
                PorterDuff.Mode.SRC_IN
            )

            text.text = symptom.name

            addBounce(delete)

            // The listener captures the symptom bound at this moment, so a recycled holder reports
            // whichever symptom it was last bound to.
            delete.setOnClickListener { onSymptomRemoved(symptom) }
        }
    }
}
