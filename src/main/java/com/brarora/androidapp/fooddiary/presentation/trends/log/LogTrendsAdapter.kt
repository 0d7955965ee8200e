/*
 * Adapter for a list with one tip row on top and, below it, one row per distinct log name, sorted
 * by rating from highest to lowest and optionally narrowed by a search query. The setRatings and
 * setPredictionCounts methods fill maps keyed by normalised name, and rows read those maps when
 * they are bound. setLogs sorts with the ratings map, so ratings should be set before the logs.
 * The map setters notify nothing, so new values appear only when rows are rebound, for example on
 * the next setLogs. Diff positions are shifted past the tip row by afterTipRow.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log

import android.content.res.ColorStateList
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.LogType
import com.brarora.androidapp.fooddiary.domain.model.background
import com.brarora.androidapp.fooddiary.domain.model.colorRes
import com.brarora.androidapp.fooddiary.domain.model.icon
import com.brarora.androidapp.fooddiary.presentation.common.TipView
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.domain.model.NamedLog
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import java.util.Locale
import me.grantland.widget.AutofitTextView

/** Hands DiffUtil's positions in the logs on to [adapter], whose row 0 is the tip. */
fun afterTipRow(adapter: RecyclerView.Adapter<*>) = object : ListUpdateCallback {
    // Log position 0 becomes adapter position 1, because adapter position 0 is always the tip.
    override fun onInserted(position: Int, count: Int) = adapter.notifyItemRangeInserted(position + 1, count)
    override fun onRemoved(position: Int, count: Int) = adapter.notifyItemRangeRemoved(position + 1, count)
    override fun onMoved(fromPosition: Int, toPosition: Int) = adapter.notifyItemMoved(fromPosition + 1, toPosition + 1)
    override fun onChanged(position: Int, count: Int, payload: Any?) = adapter.notifyItemRangeChanged(position + 1, count, payload)
}

/**
 * Clicks and long presses on a log row's card are passed to the callbacks. The long-press callback
 * does nothing unless one is given.
 */
class LogTrendsAdapter(
    private val logType: LogType,
    private val onLogClick: (NamedLog) -> Unit,
    private val onLogLongTap: (NamedLog) -> Unit = {}
) : RecyclerView.Adapter<LogTrendsAdapter.ViewHolder>() {

    companion object {
        private const val TYPE_TIP = 0
        private const val TYPE_LOG = 1
    }

    // Stored lowercased with Locale.ROOT and trimmed by filter. It only takes effect once it is at
    // least three characters long.
    private var query: String = ""
    private val data: ArrayList<NamedLog> = arrayListOf()
    // Keyed by normalised name, like ratings and loggedCounts, so rows match by name rather than
    // by uuid.
    private val predictionCounts: HashMap<String, Int> = hashMapOf()
    private val ratings: HashMap<String, Float> = hashMapOf()
    private val loggedCounts: HashMap<String, Int> = hashMapOf()

    // This is recomputed on every read, and the filter builds a new list each time. A query of
    // "ap" shows every log, while "app" keeps only names whose normalised form contains "app".
    private val displayData get() =
        if (query.length >= 3) { data.filter { it.normalisedName().contains(query) } } else { data }

    // Position 0 is the tip even when there are no logs; that case gives an item count of 1.
    override fun getItemViewType(position: Int): Int =
        if (position == 0) { TYPE_TIP } else { TYPE_LOG }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (viewType) {
            TYPE_TIP -> TipViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trends_log_badge_tip, parent, false))
            TYPE_LOG -> LogViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_trends_log, parent, false))
            else -> TODO("Not Implemented")
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is TipViewHolder -> holder.bind(logType)
            // The first row is the tip, so log rows are shifted by one
            is LogViewHolder -> displayData[position - 1].let { log ->
                holder.bind(
                    log,
                    predictionCounts[log.normalisedName()] ?: 0,
                    loggedCounts[log.normalisedName()] ?: 0,
                    ratings[log.normalisedName()],
                    onLogClick,
                    onLogLongTap
                )
            }
        }
    }

    // The + 1 is the tip row.
    override fun getItemCount(): Int = displayData.size + 1

    fun setLogs(logs: List<NamedLog>) {
        // distinctBy keeps the first log for each normalised name. The sort puts higher ratings
        // first and treats unrated names as 0. The sort is stable, so ties keep their input order.
        val distinct = logs
            .distinctBy { it.normalisedName() }
            .sortedWith { a, b -> (ratings[b.normalisedName()] ?: 0f).compareTo(ratings[a.normalisedName()] ?: 0f) }
        // If the same names arrive in the same order, no row moves, so the diff is skipped; counts
        // and ratings may still have changed.
        val namesUnchanged = distinct.map { it.normalisedName() } == this.data.map { it.normalisedName() }
        // Copied now because displayData reads data live, and data is replaced below.
        val oldList = arrayListOf<NamedLog>().apply { addAll(displayData) }
        loggedCounts.clear()
        // Counts come from the raw list before duplicates are removed. Three logs named "Apple"
        // give one row showing a count of 3.
        logs.forEach { log -> loggedCounts[log.normalisedName()] = (loggedCounts[log.normalisedName()] ?: 0) + 1 }
        data.clear()
        data.addAll(distinct)
        if (!namesUnchanged) {
            // Compares the old and new filtered lists, so the row animations match what is
            // actually on screen.
            DiffUtil.calculateDiff(getDiffCallback(oldList, displayData)).dispatchUpdatesTo(afterTipRow(this))
        }
        // The diff leaves out counts and ratings, so every log row is rebound for them.
        notifyItemRangeChanged(1, displayData.size)
    }

    fun filter(query: String) {
        // Every row, tip included, is removed using the old count and reinserted using the new
        // one. For example, 11 rows are removed and 4 are inserted when the query leaves 3 logs.
        notifyItemRangeRemoved(0, itemCount)
        this.query = query.lowercase(Locale.ROOT).trim()
        notifyItemRangeInserted(0, itemCount)
    }

    // Nothing is notified here. Badges change on the next rebind, and the sort order changes only
    // on the next setLogs.
    fun setRatings(newRatings: Map<String, Float>) {
        ratings.clear()
        ratings.putAll(newRatings)
    }

    fun setPredictionCounts(newCounts: Map<String, Int>) {
        predictionCounts.clear()
        predictionCounts.putAll(newCounts)
    }

    // Counts distinct logs and ignores both the query and the tip row.
    val dataSize get() = data.size

    private fun getDiffCallback(oldList: List<NamedLog>, newList: List<NamedLog>) =
        object : DiffUtil.Callback() {

            override fun getOldListSize(): Int = oldList.size
            override fun getNewListSize(): Int = newList.size

            // Identity is the uuid, while contents compare only the name and background. A change
            // in count or rating is left to the full rebind in setLogs.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean =
                oldList[oldItemPosition].uuid == newList[newItemPosition].uuid

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return with(oldList[oldItemPosition]) {
                    name == newList[newItemPosition].name && background == newList[newItemPosition].background
                }
            }
        }

    // Being sealed, the when in onBindViewHolder covers both subclasses without an else branch.
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class TipViewHolder(itemView: View) : ViewHolder(itemView) {
        private val tip: TipView = itemView.findViewById(R.id.tip)

        fun bind(logType: LogType) {
            tip.setTip(
                if (logType == LogType.Food) {
                    // Food gets a fixed text, and the other log types have their own name inserted
                    // into a shared template.
                    BaseApplication.getString(R.string.trends_food_tip)
                } else {
                    itemView.context.getString(R.string.trends_log_tip, itemView.context.getString(logType.nameRes))
                }
            )
        }
    }

    class LogViewHolder(itemView: View) : ViewHolder(itemView) {
        private val card: CardView = itemView.findViewById(R.id.cvIcon)
        private val background: ImageView = itemView.findViewById(R.id.ivBackground)
        private val icon: ImageView = itemView.findViewById(R.id.ivIcon)
        private val name: AutofitTextView = itemView.findViewById(R.id.tvName)
        private val predictions: TextView = itemView.findViewById(R.id.tvPredictionCount)
        private val loggedTimes: TextView = itemView.findViewById(R.id.tvLogCount)
        private val ratingBadge: AutofitTextView = itemView.findViewById(R.id.tvRating)
        private val safety: ImageView = itemView.findViewById(R.id.safetyBadge)

        fun bind(
            log: NamedLog,
            predictionsCount: Int,
            loggedCount: Int,
            rating: Float?,
            onClick: (NamedLog) -> Unit,
            onLogLongTap: (NamedLog) -> Unit
        ) {
            // Holders are recycled, so the listeners are set again on each bind to point at the
            // current log.
            card.setOnClickListener { onClick.invoke(log) }

            // The safety badge is shown only when SafeFoodCache reports the log as safe.
            val safe = SafeFoodCache.isSafe(log)
            safety.setVisibleIf(safe)
            // A new detector is built on each bind, so its long-press callback captures this
            // bind's log.
            val gestureDetector = GestureDetector(
                itemView.context,
                object : GestureDetector.SimpleOnGestureListener() {
                    override fun onLongPress(e: MotionEvent) {
                        card.isPressed = false
                        onLogLongTap(log)
                    }
                }
            )
            // Returning the detector's result lets a plain tap fall through to the click listener
            // above; a long press unpresses the card, so its release is no click.
            card.setOnTouchListener { v, event ->
                gestureDetector.onTouchEvent(event)
            }

            name.text = log.capitalizedName()

            // The count both selects the plural form and fills the template. A count of 0 hides
            // the text.
            predictions.text = itemView.context.resources
                .getQuantityString(R.plurals.prediction_count_template, predictionsCount, predictionsCount)
            predictions.setVisibleIf(predictionsCount > 0)

            loggedTimes.text = itemView.context.resources
                .getQuantityString(R.plurals.logged_times, loggedCount, loggedCount)
            loggedTimes.setVisibleIf(loggedCount > 0)

            ratingBadge.setVisibleIf(rating != null)
            // The badge is tinted by the LogRating bucket for the value and shows one decimal, so
            // 3.7f displays as "3.7" using the default locale's separator.
            rating?.let {
                ratingBadge.backgroundTintList = ColorStateList.valueOf(
                    itemView.context.getColor(LogRating.from(it).colorRes)
                )
                ratingBadge.text = String.format("%.1f", it)
            }

            // A solid color is set under the view as well as the image that Glide loads into it.
            background.setBackgroundColor(itemView.context.getColor(log.colorRes))
            Glide.with(itemView)
                .load(log.background?.get())
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(background)
            // The icon is loaded the same way as the background, and the crossfade applies once
            // the load finishes.
            Glide.with(itemView)
                .load(log.icon?.get())
                .centerCrop()
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(icon)
        }
    }

}
