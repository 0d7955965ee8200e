/*
 * Shows every log recorded on one day, whose epoch millis arrive in the launching intent. The view
 * model is lateinit, so setup must run before attachObservers or any adapter callback uses it.
 * attachObservers subscribes to the day's log stream, and each emission rebuilds the list from
 * scratch as up to three sections: foods, allergens across those foods, and health entries.
 * Adapter callbacks come back to this class to open food details, edit a food, delete it or edit
 * the day's moods.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar.details

import android.content.Context
import android.content.Intent
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.addfood.dialog.AddFoodDialog
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.presentation.diary.SelectedDiaryDate
import com.brarora.androidapp.fooddiary.presentation.diary.mood.EditDayHealthsActivity
import com.brarora.androidapp.fooddiary.presentation.fooddetails.FoodDetailsActivity
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce
import kotlinx.android.synthetic.main.activity_calendar_details.*
import org.joda.time.DateTime

class CalendarDetailsActivity :
    MoodBitesActivity(R.layout.activity_calendar_details),
    CalendarDetailsAdapter.CalendarDetailsClickListener {

    /**
     * Assigned in setup; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: CalendarDetailsViewModel

    /**
     * Built once with this activity as listener, so every emission swaps items in the same adapter
     * instead of replacing it.
     */
    private val calendarDetailsAdapter = CalendarDetailsAdapter(
        clickListener = this
    )

    override fun setup() {
        // Scoped to this activity, so the same instance comes back after a configuration change;
        // creation relies on the view model's default constructor arguments.
        viewModel = ViewModelProvider(this).get(CalendarDetailsViewModel::class.java)
    }

    override fun setupViews() {
        super.setupViews()

        rvItems.apply {
            adapter = calendarDetailsAdapter
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        }

        // The title is set once from the intent's millis, the same value every handler below uses.
        tvDate.text = TimeUtils.getDateString(DateTime(getDateMillis()))
    }

    override fun attachListeners() {
        super.attachListeners()

        // The empty-state panel and the add-logs panel offer the same two actions with identical
        // handlers, and both target the intent's date.
        noData.setOnAddFoodClick {
            debounce {
                AddFoodDialog.show(millis = getDateMillis())
            }
        }

        noData.setOnAddMoodClick {
            debounce {
                startActivity(
                    AddHealthActivity.newInstance(
                        dateTimeMillis = getDateMillis(),
                        options = AddHealthActivity.AddHealthOptions(isDatePickerInDateSelectMode = false)
                    )
                )
            }
        }

        addLogs.setOnAddFoodClick {
            debounce {
                AddFoodDialog.show(millis = getDateMillis())
            }
        }

        addLogs.setOnAddMoodClick {
            debounce {
                startActivity(
                    AddHealthActivity.newInstance(
                        dateTimeMillis = getDateMillis(),
                        options = AddHealthActivity.AddHealthOptions(isDatePickerInDateSelectMode = false)
                    )
                )
            }
        }
    }

    override fun attachObservers() {
        // The log query uses the intent's date, while the health section below is given
        // SelectedDiaryDate.selectedDate.
        fetchLogsForDate(DateTime(getDateMillis()))
    }

    private fun fetchLogsForDate(date: DateTime) {
        viewModel.getLogsForDay(date)
            .doOnSubscribe {
                loading.visibility = View.VISIBLE
                noData.visibility = View.GONE
            }
            .subscribe { logs ->
                calendarDetailsAdapter.clearItems()
                loading.visibility = View.GONE
                // Exactly one of the empty state and the add bar is visible, depending on whether
                // the day has any logs.
                noData.setVisibleIf(logs.isEmpty())
                addNewLogs.setVisibleIf(logs.isNotEmpty())

                val items = mutableListOf<CalendarDetailsAdapter.CalendarDetailsItem>()

                // Sections keep a fixed order and are skipped when empty; two foods plus one
                // health entry give Foods(2), DayAllergens only if those foods carry allergens,
                // then Healths(1).
                viewModel.extractFoods(logs).takeIf { it.isNotEmpty() }?.let { foods ->
                    items.add(CalendarDetailsAdapter.CalendarDetailsItem.Foods(foods))
                }

                viewModel.extractAllergens(logs).takeIf { it.isNotEmpty() }?.let { allergens ->
                    items.add(CalendarDetailsAdapter.CalendarDetailsItem.DayAllergens(allergens))
                }

                viewModel.extractMoods(logs).takeIf { it.isNotEmpty() }?.let { moods ->
                    items.add(CalendarDetailsAdapter.CalendarDetailsItem.Healths(moods, SelectedDiaryDate.selectedDate))
                }

                calendarDetailsAdapter.replaceItems(items)
            }
            .disposeOnPause()
    }

    override fun onFoodClicked(food: Food) {
        FoodDetailsActivity.newInstance(food)
    }

    override fun onFoodDeleteClicked(food: Food) {
        // Completion and errors go unobserved; it is bound with disposeOnDestroy, not the
        // disposeOnPause used for the log stream.
        viewModel
            .deleteFood(food.uuid)
            .subscribe()
            .disposeOnDestroy()
    }

    override fun onFoodEditClicked(food: Food) {
        debounce {
            startActivity(AddFoodActivity.newInstance(food))
        }
    }

    override fun onEditMoodsClicked() {
        EditDayHealthsActivity.newInstance(dateTimeMillis = getDateMillis())
    }

    fun getDateMillis(): Long {
        // Yields 0 when the intent carries no DATE_EXTRA, so callers are expected to launch
        // through newInstance.
        return intent.getLongExtra(DATE_EXTRA, 0)
    }

    companion object {

        private const val DATE_EXTRA = "date-extra"

        fun newInstance(dateTimeMillis: Long, context: Context = BaseApplication.appContext) {
            val intent = Intent(context, CalendarDetailsActivity::class.java)
            // NEW_TASK is needed because the default context is the application context, and
            // starting an activity from a non-activity context requires this flag.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.putExtra(DATE_EXTRA, dateTimeMillis)
            context.startActivity(intent)
        }
    }
}
