/*
 * Shows food notes as a vertical list with one text row per note. Callers pass the whole list to
 * setData, which replaces the held copy with a copy sorted newest first and tells the RecyclerView
 * to redraw every row.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.warnings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote

class WarningNotesAdapter : RecyclerView.Adapter<WarningNotesAdapter.ViewHolder>() {
    private val data = arrayListOf<FoodNote>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_add_food_warning_note, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount() = data.size

    fun setData(newData: List<FoodNote>) {
        // The old count is read before clear so the removal notice covers every row that was
        // shown. For example, 3 old notes and 2 new ones give remove 0..2 and then insert 0..1. An
        // empty new list just removes everything.
        val size = data.size
        data.clear()
        // Newest notes first
        data.addAll(newData.sortedWith { a, b -> compareValues(b.utcCreationTime, a.utcCreationTime) })
        notifyItemRangeRemoved(0, size)
        notifyItemRangeInserted(0, data.size)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val note = itemView.findViewById<TextView>(R.id.tvNote)

        fun bind(foodNote: FoodNote) {
            note.text = foodNote.note
        }
    }
}
