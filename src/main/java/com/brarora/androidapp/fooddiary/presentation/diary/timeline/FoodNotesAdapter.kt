/*
 * Lists food notes as plain text rows, with the newest first by UTC creation time. setData
 * replaces the whole contents and tells the list view that every old row was removed and every new
 * row inserted.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote

class FoodNotesAdapter : RecyclerView.Adapter<FoodNotesAdapter.ViewHolder>() {

    private val data = mutableListOf<FoodNote>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context)
                .inflate(R.layout.item_pinned_note, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int = data.size

    fun setData(newData: List<FoodNote>) {
        val itemCount = data.size
        data.clear()
        // Sorts a copy, so the caller's list keeps its order. The sort is stable, so notes with
        // equal times stay in their input order.
        data.addAll(newData.sortedByDescending { it.utcCreationTime })

        notifyItemRangeRemoved(0, itemCount)
        notifyItemRangeInserted(0, data.size)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val note: TextView = itemView.findViewById(R.id.tvNote)

        fun bind(foodNote: FoodNote) {
            note.text = foodNote.note
        }
    }
}
