/*
 * Lists symptoms in a RecyclerView, each row a card tinted by the symptom's severity colour and
 * labelled with its normalised name. The adapter owns a private list that setData replaces
 * wholesale. onCreateViewHolder inflates a row. onBindViewHolder passes the symptom at each
 * position to the ViewHolder, which looks up its views once and reuses them.
 */
package com.brarora.androidapp.fooddiary.presentation.diary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom

class SymptomAdapter : RecyclerView.Adapter<SymptomAdapter.ViewHolder>() {

    private val data = arrayListOf<Symptom>()

    override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
    ): ViewHolder {
        val root = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_symptom, parent, false)

        return ViewHolder(root)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size

    fun setData(newData: List<Symptom>) {
        // Captured before clear, since afterwards the size is 0. With 3 old and 5 new symptoms,
        // positions 0 to 2 are reported removed, then 0 to 4 inserted.
        val prevDataSize = data.size
        data.clear()
        data.addAll(newData)
        notifyItemRangeRemoved(0, prevDataSize)
        notifyItemRangeInserted(0, data.size)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val root: CardView = itemView.findViewById(R.id.cvRoot)
        private val text: TextView = itemView.findViewById(R.id.tvText)

        fun bind(symptom: Symptom) {
            // Resolves the severity's colour resource with no theme applied.
            root.setCardBackgroundColor(itemView.resources.getColor(symptom.severity.colorRes, null))
            text.setText(symptom.normalisedName())
        }
    }
}
