/*
 * Shows a diary timeline that mixes food and health logs in one RecyclerView, oldest first.
 * Calling setLogs sorts the logs by creation time and replaces the list, while setPinnedNotes
 * stores notes keyed by name and rebinds every row. getItemViewType picks a row kind from the
 * log's runtime type, and onCreateViewHolder inflates the matching layout. onBindViewHolder passes
 * each holder its log, click callback and first, last or only flags, and food rows also get their
 * pinned notes through extras under the key "notes".
 */
package com.brarora.androidapp.fooddiary.presentation.diary.timeline

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestOptions
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.SafeFoodCache
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.getBackground
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.presentation.common.allergen.SmallIconAllergenAdapter
import com.brarora.androidapp.fooddiary.presentation.common.ingredient.MaxCountIngredientPillAdapter
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingSectionView
import com.brarora.androidapp.fooddiary.presentation.diary.SymptomAdapter
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.domain.model.Log
import com.brarora.mvpkit.core.domain.model.NamedLog
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import com.google.android.material.card.MaterialCardView
import java.io.File

class TimelineAdapter(
    private val onFoodClicked: (Food) -> Unit = {},
    private val onMoodClicked: (Health) -> Unit = {},
) :
    RecyclerView.Adapter<TimelineAdapter.ViewHolder>() {

    // The ordinal of each constant is the int view type, so getItemViewType and onCreateViewHolder
    // must both map through these ordinals.
    private enum class ViewType {
        FOOD, HEALTH,
    }

    // Kept in ascending utcCreationTime order by setLogs, so position 0 is the earliest log.
    private val data: ArrayList<Log> = ArrayList()
    // Keyed by a food's normalisedName(); a food with no entry gets a null "notes" extra.
    private val pinnedNotes: HashMap<String, List<FoodNote>> = HashMap()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        when (viewType) {
            ViewType.FOOD.ordinal -> {
                FoodViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_food_list_timeline, parent, false)
                )
            }

            ViewType.HEALTH.ordinal -> MoodViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_timeline_mood, parent, false)
            )

            else -> TODO("Not Implemented")
        }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when (holder) {
            is FoodViewHolder -> {
                // The cast to NamedLog requires every Food row to be a NamedLog. The lookup puts
                // null under "notes" when no pinned notes match the name.
                holder.bind(
                    data[position],
                    onFoodClicked as (Log) -> Unit,
                    isFirstItem(position),
                    isLastItem(position),
                    isOnlyItem(),
                    extras = mapOf("notes" to pinnedNotes[(data[position] as NamedLog).normalisedName()]),
                )
            }

            is MoodViewHolder -> {
                holder.bind(
                    data[position],
                    onMoodClicked as (Log) -> Unit,
                    isFirstItem(position),
                    isLastItem(position),
                    isOnlyItem(),
                )
            }
        }
    }

    // With a single log, position 0 is both first and last, and this flag lets holders hide both
    // connector lines.
    private fun isOnlyItem() = data.size == 1
    // For example, with 3 logs only position 2 is last and only position 0 is first.
    private fun isLastItem(position: Int) = position == data.lastIndex
    private fun isFirstItem(position: Int) = position == 0

    override fun getItemCount(): Int = data.size

    override fun getItemViewType(position: Int): Int = when (data[position]) {
        is Food -> ViewType.FOOD
        is Health -> ViewType.HEALTH
        else -> TODO("Not Implemented")
    }.ordinal

    // Takes the old size before clearing so the removal covers the old rows. For example, 5 old
    // and 3 new logs give remove(0, 5) then insert(0, 3). sortedBy returns a new list and leaves
    // newData unsorted.
    fun setLogs(newData: List<Log>) {
        val oldSize = data.size
        data.clear()
        data.addAll(newData.sortedBy { it.utcCreationTime })
        notifyItemRangeRemoved(0, oldSize)
        notifyItemRangeInserted(0, data.size)
    }

    // Rebinds every row so food rows pick up the new notes map; mood rows ignore it.
    fun setPinnedNotes(notes: Map<String, List<FoodNote>>) {
        pinnedNotes.clear()
        pinnedNotes.putAll(notes)
        notifyItemRangeChanged(0, data.size)
    }

    // Sealed, so the when in onBindViewHolder covers every holder kind. extras defaults to an
    // empty map for callers that pass none.
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(
            log: Log,
            onLogClicked: (Log) -> Unit,
            isFirstItem: Boolean,
            isLastItem: Boolean,
            isOnlyItem: Boolean,
            extras: Map<String, Any?> = hashMapOf(),
        )
    }

    // Draws a health log as read-only rating sections with time, notes and symptom pills.
    class MoodViewHolder(itemView: View) : ViewHolder(itemView) {
        private val time = itemView.findViewById<TextView>(R.id.tvTime)
        private val metricsHost = itemView.findViewById<LinearLayout>(R.id.metricsHost)
        private val notesLayout = itemView.findViewById<LinearLayout>(R.id.notes)
        private val notes = itemView.findViewById<TextView>(R.id.tvNote)
        private val symptomsRecycler = itemView.findViewById<RecyclerView>(R.id.rvSymptoms)
        private val lineTop = itemView.findViewById<ImageView>(R.id.lineTop)
        private val lineBot = itemView.findViewById<ImageView>(R.id.lineBot)
        private val detailsInterceptor = itemView.findViewById<ImageView>(R.id.detailsInterceptor)

        override fun bind(
            log: Log,
            onLogClicked: (Log) -> Unit,
            isFirstItem: Boolean,
            isLastItem: Boolean,
            isOnlyItem: Boolean,
            extras: Map<String, Any?>,
        ) {
            // Smart-casts log to Health and throws ClassCastException for any other log.
            log as Health
            val metrics = log.wellbeing.metrics.map { it.type }
            metricsHost.run {
                // Recycled holders still hold the previous log's sections, so they are cleared
                // before the new ones are added.
                removeAllViews()
                metrics.forEach { metricType ->
                    addView(
                        LogRatingSectionView(
                            context,
                            null,
                        ).apply {
                            // Each section is built non-interactive and preselected with this
                            // log's rating for that metric.
                            setupWith(metricType, false, false)
                            isEnabled = false
                            logRatingSelector.selectValue(log.logRatingFor(metricType))
                        }
                    )
                }
            }
            detailsInterceptor.setOnClickListener { onLogClicked(log) }
            // INVISIBLE rather than GONE keeps the line's space, so rows stay aligned; the first
            // row has no line above it and the last row has none below.
            lineTop.setVisibleIf(!isFirstItem && !isOnlyItem, View.INVISIBLE)
            lineBot.setVisibleIf(!isLastItem && !isOnlyItem, View.INVISIBLE)
            time.text = TimeUtils.getFormattedTimeString(log.creationDateTime())
            notesLayout.setVisibleIf(log.notes.isNotBlank())
            notes.text = log.notes
            symptomsRecycler.setVisibleIf(log.symptoms.isNotEmpty())
            // A fresh adapter and layout manager are made on every bind.
            symptomsRecycler.adapter = SymptomAdapter().apply { setData(log.symptoms) }
            symptomsRecycler.layoutManager = FlexboxLayoutManager(symptomsRecycler.context).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
            }
        }
    }

    class FoodViewHolder(itemView: View) : ViewHolder(itemView) {
        /**
         * Created once per holder and reused on each rebind, unlike the mood holder's symptom
         * adapter.
         */
        private val notesAdapter = FoodNotesAdapter()
        private val notesLayoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)

        private val allergenAdapter = SmallIconAllergenAdapter()
        private val ingredientAdapter: MaxCountIngredientPillAdapter = MaxCountIngredientPillAdapter()

        private val image = itemView.findViewById<ImageView>(R.id.ivIcon)
        private val text = itemView.findViewById<TextView>(R.id.tvName)
        private val time = itemView.findViewById<TextView>(R.id.tvTime)
        private val allergens = itemView.findViewById<RecyclerView>(R.id.allergens)
        private val ingredients = itemView.findViewById<RecyclerView>(R.id.ingredients)
        private val notesLayout = itemView.findViewById<LinearLayout>(R.id.notes)
        private val notes = itemView.findViewById<TextView>(R.id.tvNote)
        private val details = itemView.findViewById<MaterialCardView>(R.id.details)
        private val detailsInterceptor = itemView.findViewById<ImageView>(R.id.detailsInterceptor)
        private val lineTop = itemView.findViewById<ImageView>(R.id.lineTop)
        private val lineBot = itemView.findViewById<ImageView>(R.id.lineBot)
        private val pinnedNotes = itemView.findViewById<RecyclerView>(R.id.pinnedNotes)
        private val safety = itemView.findViewById<ImageView>(R.id.safetyBadge)

        override fun bind(
            log: Log,
            onLogClicked: (Log) -> Unit,
            isFirstItem: Boolean,
            isLastItem: Boolean,
            isOnlyItem: Boolean,
            extras: Map<String, Any?>,
        ) {
            // Smart-casts log to Food and throws for any other log.
            log as Food
            lineTop.setVisibleIf(!isFirstItem && !isOnlyItem, View.INVISIBLE)
            lineBot.setVisibleIf(!isLastItem && !isOnlyItem, View.INVISIBLE)

            // The safety badge shows only when SafeFoodCache reports this food as safe.
            val isLogSafe = SafeFoodCache.isSafe(log)

            safety.setVisibleIf(isLogSafe)

            // The whole row and the details interceptor both forward taps to the same callback.
            listOf(itemView, detailsInterceptor).forEach {
                it.setOnClickListener { onLogClicked(log) }
            }

            // An empty list still counts as present. A value that is not a List makes notesData
            // null, and the else branch then hides the list.
            pinnedNotes.setVisibleIf(extras["notes"] != null)
            @Suppress("UNCHECKED_CAST")
            val notesData = extras["notes"] as? List<FoodNote>

            // The shared layout manager and adapter are attached again on each bind, and the
            // adapter gets the new notes.
            if (notesData != null) {
                pinnedNotes.layoutManager = notesLayoutManager
                notesAdapter.setData(notesData)
                pinnedNotes.adapter = notesAdapter
            } else {
                pinnedNotes.visibility = View.GONE
            }

            text.text = log.capitalizedName()
            time.text = TimeUtils.getFormattedTimeString(log.creationDateTime())
            notesLayout.setVisibleIf(log.notes.isNotBlank())
            notes.text = log.notes

            // allergens
            allergenAdapter.setAllergens(log.allergens.map { it.toTemplate() })
            allergens.adapter = allergenAdapter
            // Allergen icons sit in one horizontal row, while ingredient pills below wrap across
            // lines.
            allergens.layoutManager = LinearLayoutManager(allergens.context, RecyclerView.HORIZONTAL, false)
            allergens.setVisibleIf(log.allergens.isNotEmpty())

            // ingredients
            ingredientAdapter.setIngredients(log.ingredients)
            ingredients.adapter = ingredientAdapter
            ingredients.layoutManager = FlexboxLayoutManager(ingredients.context).apply {
                flexDirection = FlexDirection.ROW
                justifyContent = JustifyContent.FLEX_START
                flexWrap = FlexWrap.WRAP
            }
            ingredients.setVisibleIf(log.ingredients.isNotEmpty())

            // The details card hides only when allergens, ingredients, blank-trimmed notes and
            // pinned notes are all absent.
            details.setVisibleIf(
                log.allergens.isNotEmpty() ||
                        log.ingredients.isNotEmpty() ||
                        log.notes.isNotBlank() ||
                        extras["notes"] != null,
            )

            // Food image
            log.photoPath?.let {
                // A stored photo path is loaded as a local file, center-cropped, with a
                // cross-fade.
                Glide.with(itemView)
                    .load(File(it))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions().centerCrop())
                    .into(image)
            } ?: run {
                // Without a photo, the image falls back to getBackground(), and Glide loads null
                // when that is absent.
                Glide.with(itemView)
                    .load(log.getBackground()?.get())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(RequestOptions().centerCrop())
                    .into(image)
            }
        }
    }
}
