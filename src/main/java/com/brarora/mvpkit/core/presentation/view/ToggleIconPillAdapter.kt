/*
 * Shows a list of items as toggleable icon pills in a RecyclerView and keeps a set of selected
 * items, capped at maxSelectionCount. Taps flow from the view holder's click callback into the
 * adapter, which updates the set, redraws that row and reports a copy of the selection. setData
 * and setSelection take snapshots of the rows and selection before changing them, then let
 * DiffUtil redraw only the rows whose item or selected state differs. The diff callback reads the
 * live selectedData, so the snapshot must be taken before the set is changed.
 */
package com.brarora.mvpkit.core.presentation.view

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.brarora.mvpkit.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.addSmallBounce

class ToggleIconPillAdapter<T>(
    private val onSelectionChanged: (selectedData: List<T>) -> Unit = {},
    private val getIconRes: (T) -> Int,
    private val getDefaultColor: (T) -> Int = { BaseApplication.getColor(R.color.card_dark) },
    private val getHighlightColor: (T) -> Int = { BaseApplication.getColor(R.color.highlight) },
    private val maxSelectionCount: Int = Int.MAX_VALUE
) : RecyclerView.Adapter<ToggleIconPillAdapter.ViewHolder<T>>() {

    private val data = mutableListOf<T>()
    // Membership uses T's equals and hashCode, so equal items in data share one selected state.
    private val selectedData = hashSetOf<T>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder<T> {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_toggle_icon_pill, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder<T>, position: Int) {
        holder.bind(
            item = data[position],
            isSelected = selectedData.contains(data[position]),
            onItemClicked = {
                if (selectedData.contains(it)) {
                    selectedData.remove(it)
                } else {
                    if (selectedData.size < maxSelectionCount) {
                        selectedData.add(it)
                    } else {
                        // Returns from the click lambda only, so the tap is ignored with no redraw
                        // or callback. With a cap of 2 and two items selected, tapping a third
                        // does nothing.
                        return@bind
                    }
                }
                notifyItemChanged(data.indexOf(it))
                onSelectionChanged(selectedData.toList())
            },
            getIconRes = getIconRes,
            getDefaultColor = getDefaultColor,
            getHighlightColor = getHighlightColor
        )
    }

    override fun getItemCount(): Int = data.size

    // Replacing the data clears the selection without calling onSelectionChanged.
    fun setData(newData: List<T>) {
        val oldData = mutableListOf<T>()
        oldData.addAll(data)
        val oldSelection = selectedData.toSet()
        selectedData.clear()
        data.run {
            clear()
            addAll(newData)
        }

        // Rows that were selected and are still present count as changed, so they are redrawn
        // unselected.
        DiffUtil.calculateDiff(getDiffCallback(oldData, newData, oldSelection)).dispatchUpdatesTo(this)
    }

    fun getSelection() = selectedData.toList()

    // Items not present in data are dropped. For example, data [A,B,C] with selection {A} and
    // setSelection([B,D]) gives {B}. The diff then rebinds A and B and leaves C alone.
    // onSelectionChanged is not called.
    fun setSelection(newData: List<T>) {
        val oldData = mutableListOf<T>()
        oldData.addAll(data)
        val oldSelection = selectedData.toSet()
        selectedData.clear()
        newData.forEach {
            if (data.contains(it)) {
                selectedData.add(it)
            }
        }
        DiffUtil.calculateDiff(getDiffCallback(oldData, data, oldSelection)).dispatchUpdatesTo(this)
    }


    // oldSelection is the selection the rows were last drawn with, taken before selectedData changes.
    private fun getDiffCallback(oldData: List<T>, newData: List<T>, oldSelection: Set<T>): DiffUtil.Callback {
        return object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldData.size
            }

            override fun getNewListSize(): Int {
                return newData.size
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldData[oldItemPosition] == newData[newItemPosition]
            }

            /**
             * Two rows match only if their items are equal and their selected state is unchanged,
             * from the old snapshot to the current set.
             */
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldData[oldItemPosition] == newData[newItemPosition] &&
                        oldSelection.contains(oldData[oldItemPosition]) ==
                        selectedData.contains(newData[newItemPosition])
            }
        }
    }

    class ViewHolder<T>(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text: TextView = itemView.findViewById(R.id.text)
        private val icon: ImageView = itemView.findViewById(R.id.icon)
        fun bind(
            item: T,
            isSelected: Boolean,
            onItemClicked: (item: T) -> Unit,
            getIconRes: (T) -> Int,
            getDefaultColor: (T) -> Int,
            getHighlightColor: (T) -> Int
        ) {
            // Selected pills get the filled drawable tinted with the highlight color. Unselected
            // pills get the thick border tinted with the default color.
            itemView.background = AppCompatResources.getDrawable(
                itemView.context,
                if (isSelected) R.drawable.round_border_filled else R.drawable.round_border_thick
            )
            itemView.backgroundTintList = ColorStateList.valueOf(
                if (isSelected) getHighlightColor(item) else getDefaultColor(item)
            )
            icon.apply {
                // The icon is tinted with the highlight color whether or not the item is selected.
                backgroundTintList = ColorStateList.valueOf(getHighlightColor(item))
                setImageResource(getIconRes(item))
            }

            text.apply {
                addSmallBounce(this)
                text = item.toString()
                setTextColor(
                    ColorStateList.valueOf(
                        if (isSelected) BaseApplication.getColor(R.color.white) else getDefaultColor(item)
                    )
                )
                // Only the text view takes taps. Each bind replaces the listener, so it always
                // refers to the item currently shown.
                setOnClickListener { onItemClicked(item) }
            }
        }
    }
}
