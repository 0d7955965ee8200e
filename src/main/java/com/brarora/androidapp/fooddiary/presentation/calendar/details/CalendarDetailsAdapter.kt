/*
 * A RecyclerView adapter that shows one calendar day's details as up to three sections: allergens
 * eaten, foods and moods. It keeps at most one item per section, keyed by section type. Callers
 * change content through replaceItems, removeItems and clearItems. Each of these updates the map,
 * then tells the list that the old range was removed and the new range inserted. Positions come
 * from the map's keys sorted by enum ordinal, so view types, holder creation and binding all agree
 * on which section sits at each index. Each holder casts the item to its own kind and sends clicks
 * back through the shared CalendarDetailsClickListener.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.FoodDisplayTypeCache
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.presentation.common.ListImageSectionedSelector
import com.brarora.androidapp.fooddiary.presentation.common.healthchart.DayHealthChartView
import com.brarora.androidapp.fooddiary.presentation.diary.AllergensEatenView
import com.brarora.androidapp.fooddiary.presentation.diary.SymptomAdapter
import com.brarora.androidapp.fooddiary.presentation.diary.foodadapter.MealSectionAdapter
import com.brarora.androidapp.fooddiary.presentation.diary.mood.MapHealthsToTimeUseCase
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent
import org.joda.time.DateTime

class CalendarDetailsAdapter(
    private val clickListener: CalendarDetailsClickListener
) : RecyclerView.Adapter<CalendarDetailsAdapter.ViewHolder>() {

    /**
     * Holds one entry per section type, so a new item of the same kind overwrites the old one and
     * the size never exceeds the three ItemType values.
     */
    private val data: MutableMap<ItemType, CalendarDetailsItem> = hashMapOf()

    // Sections are shown in the declaration order of ItemType
    private fun getDataKeys(): List<ItemType> =
        data.keys
            .sortedBy { it.ordinal }

    /**
     * viewType is the ItemType ordinal that getItemViewType returns, and each branch inflates that
     * section's layout. The allergens holder is the only one built without the click listener.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == ItemType.FOODS.ordinal) {
            ViewHolder.FoodsViewHolder(
                itemView = inflater.inflate(R.layout.section_meals, parent, false),
                clickListener = clickListener
            )
        } else if (viewType == ItemType.MOODS.ordinal) {
            ViewHolder.MoodsViewHolder(
                itemView = inflater.inflate(R.layout.section_mood_chart_day, parent, false),
                clickListener = clickListener
            )
        } else if (viewType == ItemType.ALLERGENS_EATEN.ordinal) {
            ViewHolder.AllergensEatenViewHolder(
                itemView = inflater.inflate(R.layout.section_allergens_eaten, parent, false)
            )
        } else TODO("Not Implemented")
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The position is mapped to a key through the sorted key list. With FOODS and MOODS
        // present, 0 is FOODS and 1 is MOODS; once ALLERGENS_EATEN is added, it becomes 0. The
        // non-null assertion holds because the key is taken from data itself.
        holder.bind(data[getDataKeys()[position]]!!)
    }

    override fun getItemCount() = data.size

    /**
     * Returns the ordinal so that onCreateViewHolder can match it against the same enum.
     */
    override fun getItemViewType(position: Int): Int =
        getItemType(data[getDataKeys()[position]]!!).ordinal

    /**
     * This merges rather than replaces the whole list: sections missing from items stay, and among
     * duplicates of one kind the last one wins. The whole range is renotified because adding a
     * type can shift the sorted positions of existing sections. For example, data holding only
     * FOODS plus an incoming Healths gives removed(0, 1) and then inserted(0, 2).
     */
    fun replaceItems(items: List<CalendarDetailsItem>) {
        // Captured before mutation, because the removal notice must describe the previous count.
        val oldSize = data.size

        items.forEach { newItem -> data[getItemType(newItem)] = newItem }

        notifyItemRangeRemoved(0, oldSize)
        notifyItemRangeInserted(0, data.size)
    }

    /**
     * Sections are removed by kind only: each passed item's content is ignored, and kinds not
     * present change nothing.
     */
    fun removeItems(items: List<CalendarDetailsItem>) {
        val oldSize = data.size

        items.forEach { newItem -> data.remove(getItemType(newItem)) }

        notifyItemRangeRemoved(0, oldSize)
        notifyItemRangeInserted(0, data.size)
    }

    fun clearItems() {
        val size = data.size
        data.clear()
        // No insertion notice follows, since the list is now empty.
        notifyItemRangeRemoved(0, size)
    }

    /**
     * The when covers every subtype of the sealed interface, so a new item kind will not compile
     * until it is mapped here. Note that Healths maps to MOODS.
     */
    private fun getItemType(item: CalendarDetailsItem) = when (item) {
        is CalendarDetailsItem.Foods -> ItemType.FOODS
        is CalendarDetailsItem.Healths -> ItemType.MOODS
        is CalendarDetailsItem.DayAllergens -> ItemType.ALLERGENS_EATEN
    }

    /**
     * bind takes the general item and each subclass casts it, so an item of the wrong kind would
     * throw ClassCastException.
     */
    sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        abstract fun bind(item: CalendarDetailsItem)

        class FoodsViewHolder(
            itemView: View,
            private val clickListener: CalendarDetailsClickListener
        ) : ViewHolder(itemView) {

            // get() decides the toggle state on each bind, and each toggle click records the new
            // choice with set().
            private val displayTypeCache = FoodDisplayTypeCache()

            private val viewTypeToggle: ListImageSectionedSelector =
                itemView.findViewById(R.id.viewTypeToggle)

            private val host: RecyclerView = itemView.findViewById(R.id.rvHost)
            private val mealsAdapter: MealSectionAdapter =
                MealSectionAdapter(
                    clickListener::onFoodClicked,
                    clickListener::onFoodEditClicked,
                    clickListener::onFoodDeleteClicked
                )

            override fun bind(item: CalendarDetailsItem) {
                item as CalendarDetailsItem.Foods

                // The toggle is hidden while its selection is applied and shown again in a
                // runnable posted to its root view.
                viewTypeToggle.isInvisible = true

                // Any other result leaves both the toggle and the meals adapter as they are.
                when (displayTypeCache.get()) {
                    MealSectionAdapter.DisplayType.LIST -> {
                        viewTypeToggle.selectIndex(0)
                        displayTypeCache.set(MealSectionAdapter.DisplayType.LIST)
                    }
                    MealSectionAdapter.DisplayType.ICONS -> {
                        viewTypeToggle.selectIndex(1)
                        mealsAdapter.setDisplayType(MealSectionAdapter.DisplayType.ICONS)
                    }
                    else -> Unit
                }

                viewTypeToggle.root.post { viewTypeToggle.isVisible = true }

                // Both handlers are reassigned on every bind, and each click updates the adapter
                // and the cache together.
                viewTypeToggle.onListClicked = {
                    mealsAdapter.setDisplayType(MealSectionAdapter.DisplayType.LIST)
                    displayTypeCache.set(MealSectionAdapter.DisplayType.LIST)
                }

                viewTypeToggle.onImageClicked = {
                    mealsAdapter.setDisplayType(MealSectionAdapter.DisplayType.ICONS)
                    displayTypeCache.set(MealSectionAdapter.DisplayType.ICONS)
                }

                // Data is set before the adapter is attached, and a new vertical
                // LinearLayoutManager is created on every bind.
                host.apply {
                    mealsAdapter.setData(item.foods)
                    adapter = mealsAdapter
                    layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.VERTICAL, false)
                }
            }
        }

        class MoodsViewHolder(
            itemView: View,
            private val clickListener: CalendarDetailsClickListener,
            private val moodsToTimeUseCase: MapHealthsToTimeUseCase = MapHealthsToTimeUseCase()
        ) : ViewHolder(itemView) {

            private val moodChart: DayHealthChartView =
                itemView.findViewById(R.id.moodChart)
            private val notes: TextView =
                itemView.findViewById(R.id.tvNotes)
            private val notesLabel: TextView =
                itemView.findViewById(R.id.tvNotesLabel)
            private val symptoms: RecyclerView =
                itemView.findViewById(R.id.rvSymptoms)
            private val symptomsLabel: TextView =
                itemView.findViewById(R.id.tvSymptomsLabel)
            private val edit: ImageView =
                itemView.findViewById(R.id.btEdit)

            override fun bind(item: CalendarDetailsItem) {
                item as CalendarDetailsItem.Healths

                // The day's health entries are mapped to hours of the day by the use case before
                // they reach the chart.
                moodChart.setData(
                    dayMoods = moodsToTimeUseCase.mapToHourOfDay(item.dayHealths),
                    selectedDay = item.selectedDay
                )

                // The bounce effect and the click handler are applied again on every bind.
                edit.apply {
                    addBounce(this)
                    setOnClickListener { clickListener.onEditMoodsClicked() }
                }

                // Only notes that are not blank are kept, ordered by creation time, trimmed and
                // bulleted one per line. For example, " ate late " then "tired" gives "• ate
                // late\n• tired". The notes and their label are hidden when the result is blank.
                item.dayHealths
                    .filter { it.notes.isNotBlank() }
                    .sortedBy { it.utcCreationTime }
                    .joinToString(separator = "\n") { "• ${it.notes.trim()}" }
                    .also { notesString ->
                        notes.text = notesString
                        listOf(notes, notesLabel).forEach { it.setVisibleIf(notesString.isNotBlank()) }
                    }

                // Symptoms from every health entry are flattened and grouped by normalised name.
                // Each group's severities are combined through LogRating.fromLogRatingList into
                // one Symptom, and the results are sorted by ascending rating. For example, two
                // entries logging names that normalise alike yield a single chip. The list and its
                // label are hidden when there are no symptoms.
                item.dayHealths
                    .asSequence()
                    .flatMap { it.symptoms }
                    .groupBy { it.normalisedName() }
                    .map { (name, syms) -> Symptom(name, LogRating.fromLogRatingList(syms.map { it.severity })) }
                    .sortedBy { it.severity.rating }
                    .also { symptomsList ->
                        listOf(symptoms, symptomsLabel).forEach { it.setVisibleIf(symptomsList.isNotEmpty()) }

                        // A fresh flexbox manager lays the symptom chips out in rows that wrap
                        // from the start edge.
                        symptoms.layoutManager = FlexboxLayoutManager(symptoms.context!!).apply {
                            flexDirection = FlexDirection.ROW
                            justifyContent = JustifyContent.FLEX_START
                        }

                        // A new SymptomAdapter is built on every bind rather than reused.
                        symptoms.adapter = SymptomAdapter().apply {
                            setData(symptomsList)
                        }
                    }
            }
        }

        class AllergensEatenViewHolder(
            itemView: View
        ) : ViewHolder(itemView) {

            private val allergensView: AllergensEatenView =
                itemView.findViewById(R.id.allergensEaten)

            override fun bind(item: CalendarDetailsItem) {
                item as CalendarDetailsItem.DayAllergens
                // The day's allergen list is handed straight to the custom view.
                allergensView.setAllergens(item.dayAllergens)
            }
        }
    }

    /**
     * On screen this gives allergens first, then foods, then moods. The ordinals also serve as
     * view type ids, so reordering these constants moves the sections.
     */
    private enum class ItemType { ALLERGENS_EATEN, FOODS, MOODS }

    /**
     * The three food callbacks are passed as function references into MealSectionAdapter, and
     * onEditMoodsClicked fires from the moods section's edit button.
     */
    interface CalendarDetailsClickListener {
        fun onEditMoodsClicked()
        fun onFoodClicked(food: Food)
        fun onFoodEditClicked(food: Food)
        fun onFoodDeleteClicked(food: Food)
    }

    /**
     * Each of the three kinds fills exactly one section, as chosen by getItemType.
     */
    sealed interface CalendarDetailsItem {
        class Foods(val foods: List<Food>) : CalendarDetailsItem

        class Healths(
            val dayHealths: List<Health>,
            val selectedDay: DateTime
        ) : CalendarDetailsItem

        class DayAllergens(val dayAllergens: List<Allergen>) : CalendarDetailsItem
    }
}
