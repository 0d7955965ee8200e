/*
 * RecyclerView adapter behind the dropdown list, which holds its own copy of the sections and
 * binds each row's icon, title, description and optional badge. A row tap first reports the
 * section to the owning view through onItemSelected, then runs that section's onClick.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.dropdown

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import kotlinx.android.synthetic.main.item_trends_section.view.*
import me.grantland.widget.AutofitTextView

class TrendsDropListAdapter(private val onItemSelected: (TrendsSection) -> Unit) : RecyclerView.Adapter<TrendsDropListAdapter.ViewHolder>() {
    private val data = arrayListOf<TrendsSection>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trends_section, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], onItemSelected)
    }

    override fun getItemCount(): Int = data.size

    /**
     * Replaces the list in place and reports the change as a full removal followed by a full
     * insertion; for example, going from 3 to 4 sections removes positions 0–2 and then inserts
     * positions 0–3.
     */
    fun setSections(newData: List<TrendsSection>) {
        val oldSize = data.size
        with(data) {
            clear()
            addAll(newData)
        }
        notifyItemRangeRemoved(0, oldSize)
        notifyItemRangeInserted(0, data.size)
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 until data.size.
     */
    fun getSectionByIndex(index: Int) = data[index]

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val icon: ImageView = itemView.ivIcon
        private val title: TextView = itemView.tvName
        private val description: TextView = itemView.tvDescription
        private val badge: AutofitTextView = itemView.tvNotificationCounter

        fun bind(section: TrendsSection, onItemSelected: (TrendsSection) -> Unit) {
            addBounce(itemView)
            with(section) {
                // The badge is shown only when badgeText is non-null.
                badge.setVisibleIf(badgeText != null)
                badge.text = badgeText
                icon.setImageResource(iconRes)
                title.text = itemView.context.getString(titleRes)
                description.text = itemView.context.getString(descriptionRes)
                // The listener is set again on every bind, so a recycled holder fires for the
                // section it currently shows.
                itemView.setOnClickListener {
                    onItemSelected(this)
                    onClick()
                }
            }
        }
    }
}
