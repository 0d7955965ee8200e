/*
 * RecyclerView adapter that shows each item's toString as a pill and toggles items in and out of a
 * selection set on tap. Each toggle redraws the tapped pill with a filled or outlined background
 * and reports the whole selection to onSelectionChanged.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R

class TogglePillAdapter<T>(
    private val onSelectionChanged: (List<T>) -> Unit
) : RecyclerView.Adapter<TogglePillAdapter.ViewHolder<T>>() {

    private val data = arrayListOf<T>()
    /**
     * Membership uses equals and hashCode, so equal items share one selection state.
     */
    private val selectedData = hashSetOf<T>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_pill, parent, false)

        return ViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        holder.bind(data[position], selectedData.contains(data[position])) {
            if (selectedData.contains(it)) {
                selectedData.remove(it)
            } else {
                selectedData.add(it)
            }
            // The position is looked up from the item rather than taken from the bound position,
            // which may be stale by the time of the click.
            val changedPosition = data.indexOf(it)
            notifyItemChanged(changedPosition)
            // A snapshot copy is passed; its order follows the HashSet, not the list.
            onSelectionChanged(selectedData.toList())
        }
    }

    override fun getItemCount(): Int = data.size

    fun setData(newData: List<T>) {
        val oldSize = data.size
        // Replacing the data drops the selection without calling onSelectionChanged.
        selectedData.clear()
        data.clear()
        data.addAll(newData)
        notifyItemRangeRemoved(0, oldSize)
        notifyItemRangeInserted(0, data.size)
    }

    class ViewHolder<T> constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        private val text: TextView = itemView.findViewById(R.id.text)

        /**
         * Holders are recycled, so the click listener and background are reset on every bind.
         */
        fun bind(item: T, isSelected: Boolean, onItemClicked: (t: T) -> Unit) {
            text.text = item.toString()
            text.setOnClickListener {
                onItemClicked(item)
            }
            text.background = AppCompatResources.getDrawable(
                itemView.context,
                if (isSelected) R.drawable.round_border_filled else R.drawable.round_border
            )
        }
    }
}
