/*
 * Lists ingredient logs for the trends screen in a RecyclerView, with a fixed tip row at position
 * 0 and one card per distinct normalised name below it. The host hands in a rating map through
 * setRatings and then the raw logs through setLogs. setLogs dedupes the logs, sorts them by
 * rating, counts repeats, dispatches a diff and rebinds every row, so ratings must be set first
 * because the sort reads them. filter narrows what displayData returns, and counts and bindings
 * all read displayData, so adapter position p always shows displayData[p - 1].
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.ingredients

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.background
import com.brarora.androidapp.fooddiary.presentation.common.TipView
import com.brarora.androidapp.fooddiary.presentation.trends.log.afterTipRow
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.domain.model.NamedLog
import java.util.Locale
import me.grantland.widget.AutofitTextView

class IngredientTrendsAdapter(private val onLogClick: (NamedLog) -> Unit) : RecyclerView.Adapter<IngredientTrendsAdapter.ViewHolder>() {

    /**
     * Stored lowercased and trimmed by filter; anything shorter than three characters filters
     * nothing.
     */
    private var query = ""

    /**
     * Unfiltered, deduplicated and sorted logs; ratings and loggedCounts are keyed by the same
     * normalised name.
     */
    private val data = arrayListOf<NamedLog>()
    private val ratings = hashMapOf<String, Float>()
    private val loggedCounts = hashMapOf<String, Int>()

    /**
     * Recomputed on every read, so getItemCount and each bind filter data again; a log stays when
     * its normalised name contains the query.
     */
    private val displayData: List<NamedLog>
        get() = if (query.length < 3) data else data.filter { it.normalisedName().contains(query) }

    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class TipViewHolder(itemView: View) : ViewHolder(itemView) {

        private val tip = itemView.findViewById<TipView>(R.id.tip)

        fun bind() {
            tip.setTip(
                itemView.context.getString(
                    R.string.trends_log_tip,
                    itemView.context.getString(R.string.ingredient)
                )
            )
        }

    }

    class LogViewHolder(itemView: View) : ViewHolder(itemView) {
        private val card = itemView.findViewById<CardView>(R.id.root)
        private val icon = itemView.findViewById<ImageView>(R.id.ivIcon)
        private val name = itemView.findViewById<TextView>(R.id.tvName)
        private val loggedTimes = itemView.findViewById<TextView>(R.id.tvLogCount)
        private val ratingBadge = itemView.findViewById<AutofitTextView>(R.id.tvRating)

        /**
         * Fills one card from the values onBindViewHolder looks up; a null rating means the name
         * has no entry in the rating map.
         */
        fun bind(log: NamedLog, loggedCount: Int, rating: Float?, onClick: (NamedLog) -> Unit) {

            card.setOnClickListener {
                onClick(log)
            }

            name.text = log.capitalizedName()

            loggedTimes.text =
                itemView.context.resources.getQuantityString(
                    R.plurals.logged_times,
                    loggedCount,
                    loggedCount
                )
            // A zero count happens only when the name is missing from loggedCounts.
            loggedTimes.setVisibleIf(loggedCount > 0)

            // Passes View.INVISIBLE for unrated rows, unlike the count row above, which uses the
            // default hidden state.
            ratingBadge.setVisibleIf(rating != null, View.INVISIBLE)

            rating?.let {
                val ratingEnum = LogRating.from(it)
                ratingBadge.backgroundTintList =
                    ColorStateList.valueOf(itemView.context.getColor(ratingEnum.colorRes))
                // One decimal place, so a rating of 4.0 shows as "4.0"; the tint comes from the
                // LogRating value for the same number.
                ratingBadge.text = String.format("%.1f", it)
            }

            // A log with no background passes null to Glide; the image is centre-cropped and fades
            // in.
            Glide.with(itemView)
                .load(log.background?.get())
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(icon)

        }
    }

    override fun getItemViewType(position: Int): Int {
        // Only these two types are ever returned, so the else branch in onCreateViewHolder is not
        // reached.
        return if (position == 0) TYPE_TIP else TYPE_LOG
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return when (viewType) {
            TYPE_TIP -> TipViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_trends_ingredient_badge_tip, parent, false)
            )
            TYPE_LOG -> LogViewHolder(
                LayoutInflater.from(parent.context).inflate(R.layout.item_trends_ingredient, parent, false)
            )
            else -> TODO("Not Implemented")
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        when (holder) {
            is LogViewHolder -> {
                // Shift past the tip row: position 1 shows displayData[0].
                val dataIndex = position - 1
                val currentLog = displayData[dataIndex]
                val loggedCount = loggedCounts[currentLog.normalisedName()] ?: 0
                // The rating lookup may return null, which hides the badge in bind.
                holder.bind(currentLog, loggedCount, ratings[currentLog.normalisedName()], onLogClick)
            }
            is TipViewHolder -> holder.bind()
        }
    }

    /**
     * Plus one for the tip row, so an empty or fully filtered list still shows the tip.
     */
    override fun getItemCount(): Int = displayData.size + 1

    fun setLogs(logs: List<NamedLog>) {

        // Duplicates keep their first occurrence; names missing from ratings sort as 0 and fall to
        // the end, and ties keep input order because the sort is stable.
        val sorted = logs
            .distinctBy { it.normalisedName() }
            .sortedByDescending { ratings[it.normalisedName()] ?: 0f }

        // When the ordered names are unchanged no row moves, though counts or ratings may change
        val namesUnchanged = sorted.map { it.normalisedName() } == data.map { it.normalisedName() }

        // Copy taken before data changes, because displayData reads data live; without it the diff
        // would compare the new list with itself.
        val oldList = ArrayList(displayData)

        loggedCounts.clear()
        // Counts every input log, duplicates included: three logs with the same normalised name
        // give one row with a count of 3.
        logs.forEach {
            loggedCounts[it.normalisedName()] = (loggedCounts[it.normalisedName()] ?: 0) + 1
        }

        data.clear()

        data.addAll(sorted)

        // The diff compares only names and backgrounds, so every log row is rebound after it for the
        // new counts and ratings.
        if (!namesUnchanged) {
            val diffCallback = getDiffCallback(oldList, displayData)
            // DiffUtil indexes start at the first log, one before the adapter positions that
            // follow the tip row; the updates go through afterTipRow(this) rather than straight to
            // the adapter.
            DiffUtil.calculateDiff(diffCallback).dispatchUpdatesTo(afterTipRow(this))
        }
        notifyItemRangeChanged(1, displayData.size)
    }

    fun filter(query: String) {
        // itemCount is read before the query changes to remove every old row, tip included, then
        // read again to insert the new set: ten logs narrowed to two remove 11 rows and insert 3.
        notifyItemRangeRemoved(0, itemCount)
        this.query = query.toLowerCase(Locale.ROOT).trim()
        notifyItemRangeInserted(0, itemCount)
    }

    /**
     * Only stores the map; row order and badges change on the next setLogs, which sorts with it
     * and rebinds.
     */
    fun setRatings(newRatings: Map<String, Float>) {
        ratings.clear()
        ratings.putAll(newRatings)
    }

    /**
     * Unfiltered count, so a search that matches nothing still reports the loaded size.
     */
    val dataSize: Int
        get() = data.size

    /**
     * Rows match by uuid, and a match with the same name and background counts as unchanged; new
     * counts and ratings reach rows through the rebind in setLogs.
     */
    private fun getDiffCallback(oldList: List<NamedLog>, newList: List<NamedLog>) = object : DiffUtil.Callback() {
        override fun getOldListSize(): Int {
            return oldList.size
        }

        override fun getNewListSize(): Int {
            return newList.size
        }

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            return oldList[oldItemPosition].uuid == newList[newItemPosition].uuid
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItem = oldList[oldItemPosition]
            val newItem = newList[newItemPosition]
            return oldItem.name == newItem.name
                    && oldItem.background == newItem.background
        }
    }


    companion object {
        private const val TYPE_TIP = 0
        private const val TYPE_LOG = 1
    }
}
