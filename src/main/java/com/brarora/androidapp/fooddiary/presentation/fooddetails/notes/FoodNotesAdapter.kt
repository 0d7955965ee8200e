/*
 * Shows a food's notes in a RecyclerView, newest first, each with a delete button that reports its
 * note through the constructor callback. setData replaces the held list and has DiffUtil compute
 * row changes against the previous snapshot, so only changed rows are notified. ViewHolder fills
 * the text and the click handler for each row.
 */
package com.brarora.androidapp.fooddiary.presentation.fooddetails.notes

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.util.tools.debounce

internal class FoodNotesAdapter(
    private val onDeleteNoteClicked: (FoodNote) -> Unit,
) : RecyclerView.Adapter<FoodNotesAdapter.ViewHolder>() {

    private val data = ArrayList<FoodNote>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
        LayoutInflater.from(parent.context)
            .inflate(R.layout.item_food_note, parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], onDeleteNoteClicked)
    }

    override fun getItemCount(): Int = data.size

    fun setData(newData: List<FoodNote>) {
        // The copy is taken before clearing because data is cleared in place and the diff still
        // needs the old contents.
        val old = ArrayList(data)
        data.clear()
        // Sorted by utcCreationTime, largest first; for example, times 5, 9, 7 give rows 9, 7, 5.
        data.addAll(newData.sortedByDescending { it.utcCreationTime })
        DiffUtil.calculateDiff(
            getDiffCallback(old, data)
        ).dispatchUpdatesTo(this)
    }

    private fun getDiffCallback(oldList: List<FoodNote>, newList: List<FoodNote>) = object : DiffUtil.Callback() {

        override fun getOldListSize(): Int = oldList.size

        override fun getNewListSize(): Int = newList.size

        // Rows count as the same note when their uuids match. areContentsTheSame then uses
        // FoodNote equality to decide whether that row must be rebound.
        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition].uuid == newList[newItemPosition].uuid

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
            oldList[oldItemPosition] == newList[newItemPosition]

    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val note: TextView = itemView.findViewById(R.id.tvNote)
        private val delete: ImageView = itemView.findViewById(R.id.btDelete)

        fun bind(foodNote: FoodNote, onDeleteNoteClicked: ((FoodNote) -> Unit)) {
            addBounce(delete)
            note.text = foodNote.note
            // The listener is replaced on every bind, so a recycled holder reports the note it
            // shows now. The callback is wrapped in debounce.
            delete.setOnClickListener {
                debounce { onDeleteNoteClicked(foodNote) }
            }
        }

    }

}
