/*
 * Lists one day's Health entries as read-only cards. Each bind clears and rebuilds the row's
 * rating widgets, then fills the time, notes, symptom chips and edit button for that entry.
 * setData replaces the whole list and signals the change as a full removal followed by a full
 * insertion. The edit callback passed to the constructor is handed to every row on each bind.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.mood

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingSectionView
import com.brarora.androidapp.fooddiary.presentation.diary.SymptomAdapter
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

class EditDayHealthsAdapter(
    private val onEditMoodClicked: (Health) -> Unit
) : RecyclerView.Adapter<EditDayHealthsAdapter.ViewHolder>() {

    /**
     * Backing list owned by the adapter; changed only through setData.
     */
    private val data = ArrayList<Health>()

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val time = itemView.findViewById<TextView>(R.id.tvTime)
        private val metricsHost = itemView.findViewById<LinearLayout>(R.id.metricsHost)
        private val notesLayout = itemView.findViewById<LinearLayout>(R.id.notes)
        private val notes = itemView.findViewById<TextView>(R.id.tvNote)
        private val symptomsRecycler = itemView.findViewById<RecyclerView>(R.id.rvSymptoms)
        private val edit = itemView.findViewById<ImageView>(R.id.btEdit)

        fun bind(
            health: Health,
            onEditMoodClicked: (Health) -> Unit
        ) {

            // The host is emptied first because ViewHolders are recycled, so views from a previous
            // entry would otherwise pile up; one rating section is added per metric type, in the
            // entry's metric order.
            val metrics = health.wellbeing.metrics.map { it.type }
            metricsHost.removeAllViews()
            metrics.forEach {
                val metricView = LogRatingSectionView(metricsHost.context, null)
                metricView.setupWith(
                    type = it,
                    isExpanded = false,
                    isQuestion = false
                )
                // Disabled so the selector only displays the stored rating and cannot be changed
                // from this list.
                metricView.isEnabled = false
                metricView.logRatingSelector.selectValue(health.logRatingFor(it))
                metricsHost.addView(metricView)
            }

            time.text = TimeUtils.getFormattedTimeString(health.creationDateTime())

            // Notes are hidden when blank, which includes empty and whitespace-only text.
            listOf(notesLayout, notes).setVisibleIf(!health.notes.isBlank())
            notes.text = health.notes

            symptomsRecycler.setVisibleIf(health.symptoms.isNotEmpty())
            // A fresh SymptomAdapter and FlexboxLayoutManager are created on every bind, so the
            // chips always match this entry; a row direction with FLEX_START places them left to
            // right from the start edge.
            val symptomsAdapter = SymptomAdapter()
            symptomsAdapter.setData(health.symptoms)
            symptomsRecycler.adapter = symptomsAdapter
            symptomsRecycler.layoutManager = FlexboxLayoutManager(symptomsRecycler.context!!).also {
                it.flexDirection = FlexDirection.ROW
                it.justifyContent = JustifyContent.FLEX_START
            }

            addBounce(edit)
            // The listener is replaced on each bind so it captures this row's current entry rather
            // than one from an earlier binding.
            edit.setOnClickListener { onEditMoodClicked(health) }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(
                R.layout.item_day_edit_mood,
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(data[position], onEditMoodClicked)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    /**
     * Example: with 3 old items and 2 new, items 0 to 2 are reported removed, then items 0 to 1
     * inserted; an empty newData leaves only the removal.
     */
    fun setData(newData: List<Health>) {
        val oldCount = data.size
        data.clear()
        data.addAll(newData)
        notifyItemRangeRemoved(0, oldCount)
        notifyItemRangeInserted(0, data.size)
    }
}
