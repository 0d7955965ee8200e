/*
 * Shows a list of profile tool tiles in a RecyclerView: setData copies the caller's list into the
 * adapter's own store, onBindViewHolder passes each item to ViewHolder.bind, and bind turns the
 * item's string, drawable and color resource ids into the inflated row's views. Clicks call the
 * item's own onClick lambda.
 */
package com.brarora.androidapp.fooddiary.presentation.profile

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf

import me.grantland.widget.AutofitTextView

class ProfileToolsAdapter : RecyclerView.Adapter<ProfileToolsAdapter.ViewHolder>() {

    /**
     * The adapter's own copy of the items; it is replaced only through setData, so the item count
     * stays in step with the change notifications.
     */
    private val data = ArrayList<ToolItem>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_profile_tool, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position])
    }

    override fun getItemCount(): Int {
        return data.size
    }

    fun setData(newData: List<ToolItem>) {
        val oldDataSize = data.size
        data.clear()
        data.addAll(newData)
        // The old size is read before clearing so the removal range covers every row shown before;
        // for example, 4 old and 6 new items give remove(0,4) then insert(0,6).
        notifyItemRangeRemoved(0, oldDataSize)
        notifyItemRangeInserted(0, data.size)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val title: AutofitTextView = itemView.findViewById(R.id.title)
        private val icon: ImageView = itemView.findViewById(R.id.icon)
        private val comingSoon: FrameLayout = itemView.findViewById(R.id.comingSoon)
        private val premiumBadge: View = itemView.findViewById(R.id.premiumBadge)

        fun bind(toolItem: ToolItem) {
            addBounce(itemView)
            title.text = itemView.context.getString(toolItem.nameRes)
            icon.setImageResource(toolItem.iconRes)
            icon.backgroundTintList = ColorStateList.valueOf(
                itemView.context.getColor(toolItem.backgroundColorRes)
            )
            comingSoon.setVisibleIf(toolItem.isComingSoon)

            // The listener is set again on every bind, so a recycled row calls the callback of the
            // item it now shows, not an earlier one.
            itemView.setOnClickListener {
                toolItem.onClick()
            }

            premiumBadge.setVisibleIf(toolItem.isPremiumOnly)
        }
    }


    class ToolItem(
        val nameRes: Int,
        val iconRes: Int,
        val isComingSoon: Boolean = false,
        val isPremiumOnly: Boolean = false,
        val backgroundColorRes: Int = R.color.transparent,
        val onClick: () -> Unit
    )
}
