/*
 * Drives a RecyclerView dashboard for one diary day, with at most one row per section kind. Rows
 * are stored in a map keyed by ItemType and shown in the enum's declaration order. Callers push
 * items through replaceItems, removeItems or clearItems. getItemViewType turns each row into its
 * ItemType ordinal, onCreateViewHolder inflates the matching section layout, and each holder's
 * bind casts the item back to its DiaryItem subtype. Clicks from every section are sent to the
 * single DiaryClickListener.
 */
package com.brarora.androidapp.fooddiary.presentation.diary

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.FoodDisplayTypeCache
import com.brarora.androidapp.fooddiary.domain.model.DayNote
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.presentation.common.ListImageSectionedSelector
import com.brarora.androidapp.fooddiary.presentation.common.NoDataView
import com.brarora.androidapp.fooddiary.presentation.common.healthchart.DayHealthChartView
import com.brarora.androidapp.fooddiary.presentation.diary.foodadapter.MealSectionAdapter
import com.brarora.androidapp.fooddiary.presentation.diary.foodadapter.MealSectionAdapter.DisplayType
import com.brarora.androidapp.fooddiary.presentation.diary.mood.MapHealthsToTimeUseCase
import com.brarora.androidapp.fooddiary.presentation.diary.suggestedfood.SuggestedFoodsView
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexboxLayoutManager
import com.google.android.flexbox.JustifyContent

import org.joda.time.DateTime

class DashboardAdapter(
  private val clickListener: DiaryClickListener
) : RecyclerView.Adapter<DashboardAdapter.ViewHolder>() {

  /**
   * Keyed by section kind, so storing a second item of the same kind overwrites the first rather
   * than adding a row.
   */
  private val data = HashMap<ItemType, DiaryItem>()
  /**
   * Sorted again on every access, so positions follow ItemType declaration order, not insertion
   * order. For example, if FOODS and STREAK are stored, position 0 is STREAK and position 1 is
   * FOODS.
   */
  private val dataKeys: List<ItemType> get() = data.keys.sortedBy { it.ordinal }

  /**
   * Each holder is created for one view type, and its bind casts the item to the matching
   * DiaryItem subtype. Binding an item of another subtype throws ClassCastException.
   */
  sealed class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    class StreakViewHolder(itemView: View) : ViewHolder(itemView) {
      private val streakView = itemView.findViewById<StreakView>(R.id.streak)
      override fun bind(item: DiaryItem) {
        // The `as` check smart-casts item for the following line.
        item as DiaryItem.Streak
        streakView.setup(item.foods, item.health)
      }
    }

    class LogMoodReminderViewHolder(
      itemView: View,
      private val clickListener: DiaryClickListener
    ) : ViewHolder(itemView) {

      private val noData = itemView.findViewById<NoDataView>(R.id.noData)

      override fun bind(item: DiaryItem) {
        // Ignores the item's contents, because the reminder row carries no data; each bind only
        // reattaches the click callback.
        noData.setOnAddMoodClick { clickListener.onAddMoodReminderClicked() }
      }
    }

    class SuggestedFoodsViewHolder(
      itemView: View,
      private val clickListener: DiaryClickListener
    ) : ViewHolder(itemView) {

      private val suggestedFoods = itemView.findViewById<SuggestedFoodsView>(R.id.suggestedFoods)

      override fun bind(item: DiaryItem) {
        val foods = (item as DiaryItem.SuggestedFoods).foods
        suggestedFoods.run {
          setFoods(foods)
          // The click callback is reattached on every bind, so a recycled holder forwards clicks
          // to this adapter's listener.
          setOnSuggestedFoodClickedListener { clickListener.onSuggestedFoodClicked(it) }
        }
      }
    }

    class FoodsViewHolder(
      itemView: View,
      private val clickListener: DiaryClickListener
    ) : ViewHolder(itemView) {

      /**
       * Each FoodsViewHolder gets its own FoodDisplayTypeCache instance, which is read on every
       * bind to restore the toggle.
       */
      private val displayTypeCache = FoodDisplayTypeCache()

      private val viewTypeToggle: ListImageSectionedSelector = itemView.findViewById(R.id.viewTypeToggle)
      private val host: RecyclerView = itemView.findViewById(R.id.rvHost)
      /**
       * Created once per holder and reused across binds. The three lambdas forward item click,
       * edit and delete, in that order.
       */
      private val mealsAdapter = MealSectionAdapter({
        clickListener.onFoodClicked(it)
      }, {
        clickListener.onFoodEditClicked(it)
      }, {
        clickListener.onFoodDeleteClicked(it)
      })

      override fun bind(item: DiaryItem) {
        val foods = item as DiaryItem.Foods
        with(viewTypeToggle) {
          // The toggle stays invisible while its selection is restored and only reappears when the
          // runnable posted below runs after this bind.
          visibility = View.INVISIBLE
          // A LIST value selects index 0 and writes LIST back, an ICONS value selects index 1 and
          // switches the meals adapter, and any other value leaves the toggle unchanged.
          when (displayTypeCache.get()) {
            DisplayType.LIST -> {
              selectIndex(0)
              displayTypeCache.set(DisplayType.LIST)
            }
            DisplayType.ICONS -> {
              selectIndex(1)
              mealsAdapter.setDisplayType(DisplayType.ICONS)
            }
            else -> {}
          }
          root.post { visibility = View.VISIBLE }
          // Both handlers are reassigned on each bind, and each one updates the meals adapter and
          // stores the choice in the cache so later binds restore it.
          onListClicked = {
            mealsAdapter.setDisplayType(DisplayType.LIST)
            displayTypeCache.set(DisplayType.LIST)
          }
          onImageClicked = {
            mealsAdapter.setDisplayType(DisplayType.ICONS)
            displayTypeCache.set(DisplayType.ICONS)
          }
        }
        host.run {
          // The data is handed over before the adapter is attached. A new vertical
          // LinearLayoutManager replaces the old one on every bind.
          mealsAdapter.setData(foods.foods)
          adapter = mealsAdapter
          layoutManager = LinearLayoutManager(itemView.context, RecyclerView.VERTICAL, false)
        }
      }
    }

    class HealthsViewHolder(
      itemView: View,
      private val clickListener: DiaryClickListener,
      private val moodsToTimeUseCase: MapHealthsToTimeUseCase = MapHealthsToTimeUseCase()
    ) : ViewHolder(itemView) {

      private val moodChart: DayHealthChartView = itemView.findViewById(R.id.moodChart)
      private val symptoms: RecyclerView = itemView.findViewById(R.id.rvSymptoms)
      private val symptomsLabel: TextView = itemView.findViewById(R.id.tvSymptomsLabel)
      private val edit: ImageView = itemView.findViewById(R.id.btEdit)

      override fun bind(item: DiaryItem) {
        item as DiaryItem.Healths
        // The chart receives the day's entries grouped by hour and the week's entries grouped by
        // day of week, plus the day being viewed.
        moodChart.setData(
          moodsToTimeUseCase.mapToHourOfDay(item.dayHealths),
          moodsToTimeUseCase.mapToDayOfWeek(item.weekHealths),
          item.selectedDay
        )
        edit.run {
          addBounce(this)
          setOnClickListener { clickListener.onEditMoodsClicked() }
        }
        // Merge the day's symptoms by name into one entry with the combined severity
        val currentDaySymptoms = item.dayHealths
          .asSequence()
          .flatMap { healths ->
            healths.symptoms.asSequence()
          }
          .groupBy { symptom ->
            symptom.normalisedName()
          }
          .map { (name, groupedSymptoms) ->
            Symptom(
              name = name,
              severity = LogRating.fromLogRatingList(groupedSymptoms.map { it.severity })
            )
          }
          .sortedBy { it.severity.rating }
        // currentDaySymptoms ends up sorted by ascending severity rating. For example, two logs
        // whose names normalise to the same value become one Symptom whose severity comes from
        // LogRating.fromLogRatingList over both. The list and its label are toggled by whether
        // that result is non-empty.
        listOf(
          symptoms,
          symptomsLabel
        ).run {
          onEach { it.setVisibleIf(currentDaySymptoms.isNotEmpty()) }
        }
        symptoms.run {
          // Lays the symptoms out left to right from the start edge instead of as a vertical list.
          layoutManager = FlexboxLayoutManager(context).apply {
            flexDirection = FlexDirection.ROW
            justifyContent = JustifyContent.FLEX_START
          }
          // A new SymptomAdapter is built with the merged list on every bind.
          adapter = SymptomAdapter().apply { setData(currentDaySymptoms) }
        }
      }
    }

    class AllergensEatenViewHolder(itemView: View) : ViewHolder(itemView) {

      private val allergensView = itemView.findViewById<AllergensEatenView>(R.id.allergensEaten)

      override fun bind(item: DiaryItem) {
        item as DiaryItem.DayAllergens
        allergensView.setAllergens(item.dayAllergens)
      }
    }

    abstract fun bind(item: DiaryItem)
  }

  /**
   * viewType is an ItemType ordinal produced by getItemViewType. Each branch inflates that
   * section's layout without attaching it to parent, as RecyclerView requires.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
    val layoutInflater = LayoutInflater.from(parent.context)
    return when (viewType) {
      ItemType.LOG_MOOD_REMINDER.ordinal -> {
        ViewHolder.LogMoodReminderViewHolder(
          layoutInflater.inflate(
            R.layout.section_add_mood_reminder,
            parent,
            false
          ),
          clickListener
        )
      }
      ItemType.SUGGESTED_FOODS.ordinal -> {
        ViewHolder.SuggestedFoodsViewHolder(
          layoutInflater.inflate(
            R.layout.section_suggested_foods,
            parent,
            false
          ),
          clickListener
        )
      }
      ItemType.FOODS.ordinal -> {
        ViewHolder.FoodsViewHolder(
          layoutInflater.inflate(R.layout.section_meals, parent, false),
          clickListener
        )
      }
      ItemType.MOODS.ordinal -> {
        ViewHolder.HealthsViewHolder(
          layoutInflater.inflate(R.layout.section_mood_chart, parent, false),
          clickListener
        )
      }
      ItemType.ALLERGENS_EATEN.ordinal -> {
        ViewHolder.AllergensEatenViewHolder(
          layoutInflater.inflate(
            R.layout.section_allergens_eaten,
            parent,
            false
          )
        )
      }
      ItemType.STREAK.ordinal -> {
        ViewHolder.StreakViewHolder(layoutInflater.inflate(R.layout.section_streak, parent, false))
      }
      else -> TODO("Not Implemented")
    }
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    // The position is mapped to a key in sorted order and then to the stored item. The `!!` holds
    // because every key comes from data itself.
    holder.bind(data[dataKeys[position]]!!)
  }

  /**
   * One row per distinct section kind stored, so at most seven.
   */
  override fun getItemCount() = data.size

  override fun getItemViewType(position: Int): Int =
    getItemType(data[dataKeys[position]]!!).ordinal

  /**
   * Works as an upsert: section kinds missing from items keep their current rows, and if items
   * holds two of one kind the later one wins. notifyDataSetChanged is used because adding a kind
   * can shift every sorted position.
   */
  fun replaceItems(items: List<DiaryItem>) {
    items.forEach { item ->
      data[getItemType(item)] = item
    }
    notifyDataSetChanged()
  }

  /**
   * Removes by section kind, not by identity, so any item of a kind drops the stored row of that
   * kind. The whole old range is reported removed and the new range inserted; for example, 4 rows
   * minus 1 gives removed(0, 4) then inserted(0, 3).
   */
  fun removeItems(items: List<DiaryItem>) {
    val currentSize = data.size
    items.forEach { item ->
      data.remove(getItemType(item))
    }
    notifyItemRangeRemoved(0, currentSize)
    notifyItemRangeInserted(0, data.size)
  }

  /**
   * The old size is captured before clearing so the removal range covers every former row.
   */
  fun clearItems() {
    val currentSize = data.size
    data.clear()
    notifyItemRangeRemoved(0, currentSize)
  }

  /**
   * Exhaustive over the sealed interface, so adding a DiaryItem subtype will not compile until it
   * gets an ItemType here.
   */
  private fun getItemType(item: DiaryItem): ItemType = when (item) {
    is DiaryItem.LogHealthReminder -> ItemType.LOG_MOOD_REMINDER
    is DiaryItem.SuggestedFoods -> ItemType.SUGGESTED_FOODS
    is DiaryItem.DayNotes -> ItemType.DAY_NOTES
    is DiaryItem.Foods -> ItemType.FOODS
    is DiaryItem.Healths -> ItemType.MOODS
    is DiaryItem.DayAllergens -> ItemType.ALLERGENS_EATEN
    is DiaryItem.Streak -> ItemType.STREAK
  }

  /**
   * Declaration order is the on-screen order, and ordinals double as view type ids, so reordering
   * the constants changes both.
   */
  private enum class ItemType {
    STREAK, LOG_MOOD_REMINDER, ALLERGENS_EATEN, SUGGESTED_FOODS, DAY_NOTES, FOODS, MOODS
  }

  /**
   * Each subtype maps to exactly one ItemType. LogHealthReminder is an object because it carries
   * no data.
   */
  sealed interface DiaryItem {
    class Streak(val foods: List<Food>, val health: List<Health>) : DiaryItem
    object LogHealthReminder : DiaryItem
    class SuggestedFoods(val foods: List<FoodTemplate>) : DiaryItem
    class Foods(val foods: List<Food>) : DiaryItem
    class Healths(
      val dayHealths: List<Health>,
      val weekHealths: List<Health>,
      val selectedDay: DateTime
    ) : DiaryItem

    class DayAllergens(val dayAllergens: List<Allergen>) : DiaryItem
    class DayNotes(val notes: List<DayNote>) : DiaryItem
  }

  /**
   * Holders forward user actions here: mood edits, food click, edit and delete, suggested food
   * picks and the mood reminder.
   */
  interface DiaryClickListener {
    fun onCreateDayNoteClicked()
    fun onEditMoodsClicked()
    fun onFoodClicked(food: Food)
    fun onFoodEditClicked(food: Food)
    fun onFoodDeleteClicked(food: Food)
    fun onSuggestedFoodClicked(foodTemplate: FoodTemplate)
    fun onAddMoodReminderClicked()
  }
}
