/*
 * Shows one diary day, chosen in a date selector, in two switchable lists: a dashboard of grouped
 * items and a timeline of that day's logs. BaseFragment's hooks drive the flow: setup creates the
 * view model, setupViews wires both RecyclerViews, attachListeners links clicks to navigation and
 * analytics, and attachObservers subscribes to moods, stories, foods and pinned notes. Picking a
 * date resets the loading and empty views, then fetchLogsForDate subscribes to all logs, filters
 * them to that day and rebuilds both lists. After a delete, the shared skipUpdate flag keeps the
 * dashboard list unchanged for one log emission.
 */
package com.brarora.androidapp.fooddiary.presentation.diary

import android.widget.LinearLayout

import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.usecase.user.GetUserDataUseCase
import com.brarora.androidapp.fooddiary.presentation.addfood.activity.AddFoodActivity
import com.brarora.androidapp.fooddiary.presentation.addfood.dialog.AddFoodDialog
import com.brarora.androidapp.fooddiary.presentation.addhealth.AddHealthActivity
import com.brarora.androidapp.fooddiary.presentation.common.LoadingView
import com.brarora.androidapp.fooddiary.presentation.common.NoDataView
import com.brarora.androidapp.fooddiary.presentation.diary.DashboardAdapter.DiaryItem
import com.brarora.androidapp.fooddiary.presentation.diary.dateselector.DiaryDateSelectionView
import com.brarora.androidapp.fooddiary.presentation.diary.mood.EditDayHealthsActivity
import com.brarora.androidapp.fooddiary.presentation.diary.timeline.TimelineAdapter
import com.brarora.androidapp.fooddiary.presentation.fooddetails.FoodDetailsActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.presentation.stories.StoriesFragment
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseFragment
import com.brarora.mvpkit.core.util.tools.debounce

import io.reactivex.disposables.CompositeDisposable

import org.joda.time.DateTime

class DiaryFragment : BaseFragment(R.layout.fragment_diary), DashboardAdapter.DiaryClickListener {

    /**
     * Set only by onFoodDeleteClicked. While it is true, onDateSelected does not clear the
     * dashboard and the next log emission does not replace its items. That emission then resets it
     * to false.
     */
    private var skipUpdate = false
    private lateinit var viewModel: DiaryViewModel
    /**
     * Holds only the subscription for the currently shown day. Each new date clears it, and so
     * does onPause.
     */
    private val dayLogsDisposable = CompositeDisposable()
    private val getUserDataUseCase: GetUserDataUseCase = GetUserDataUseCase()
    /**
     * With PREVENT_WHEN_EMPTY, saved scroll state is applied only once the adapter has items. This
     * matters because onDateSelected empties the list before the new logs arrive.
     */
    private val dashboardAdapter = DashboardAdapter(this).apply {
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }
    private val timelineAdapter = TimelineAdapter(this::onFoodClicked, this::onTimelineMoodClicked)
    private val analyticsManager = AnalyticsManager.default

    override fun onResume() {
        super.onResume()
        // The post call queues the update on the view, so the date kept in SelectedDiaryDate is
        // put back on the selector after the current pass rather than during onResume itself.
        requireView().findViewById<DiaryDateSelectionView>(R.id.dateSelector).run {
            post {
                setSelectedDate(SelectedDiaryDate.selectedDate)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the day-log subscription while paused. The observers from attachObservers are
        // disposed separately through disposeOnPause.
        dayLogsDisposable.clear()
    }

    override fun setup() {
        //init view model
        viewModel = ViewModelProvider(this).get(DiaryViewModel::class.java)
    }

    override fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.rvDashboard).run {
            this.layoutManager = LinearLayoutManager(context)
            adapter = dashboardAdapter
            // Both lists get their contents replaced wholesale, so the item animator is turned off
            // for each one.
            itemAnimator = null
        }
        requireView().findViewById<RecyclerView>(R.id.rvTimeline).run {
            this.layoutManager = LinearLayoutManager(context)
            adapter = timelineAdapter
            itemAnimator = null
        }
        // The callback receives the flag's value, and the section selector is shown only when that
        // value is true.
        RemoteConfigManager.ABTest("isDiaryTimelineEnabled") {
            requireView().findViewById<DiaryViewSectionedSelectorView>(R.id.sectionSelector).setVisibleIf(
                it
            )
        }
    }

    override fun attachListeners() {
        requireView().findViewById<DiaryDateSelectionView>(R.id.dateSelector).setDateClickedListener(
            this::onDateSelected
        )
        requireView().findViewById<NoDataView>(R.id.noData).setOnAddFoodClick {
            debounce {
                // The dialog gets the selected day combined with the current time of day, in epoch
                // milliseconds.
                AddFoodDialog.show(requireView().findViewById<DiaryDateSelectionView>(R.id.dateSelector).selectedDateWithCurrentTime.millis)
            }
        }
        requireView().findViewById<NoDataView>(R.id.noData).setOnAddMoodClick {
            // Starts the add-health screen for the selected day with the current time, plus mood
            // options that the view model derives for that same moment. The request code is 0.
            requireActivity().startActivityForResult(
                AddHealthActivity.newInstance(
                    requireView().findViewById<DiaryDateSelectionView>(R.id.dateSelector).selectedDateWithCurrentTime.millis,
                    viewModel.getAddMoodOptions(requireView().findViewById<DiaryDateSelectionView>(R.id.dateSelector).selectedDateWithCurrentTime)
                ), 0
            )
        }
        requireView().findViewById<HighlightedStoryView>(R.id.highlightedStory).onClick = { story ->
            debounce {
                analyticsManager.logEvent(
                    "highlightedStoryClicked",
                    "userData" to getUserDataUseCase().toString()
                )
                // The story uuid is stored on StoriesFragment before switching screens. The cast
                // requires the host activity to be MainActivity and throws otherwise.
                StoriesFragment.highlightedStoryUuid = story.uuid
                (requireActivity() as MainActivity).onStoriesClick()
            }
        }
        requireView().findViewById<DiaryViewSectionedSelectorView>(R.id.sectionSelector).run {
            // Each tab handler leaves exactly one of the two lists visible and logs its own
            // analytics event.
            onDashboardClicked = {
                analyticsManager.logEvent("diaryDashboardClick")
                requireView().findViewById<RecyclerView>(R.id.rvDashboard)?.isVisible = true
                requireView().findViewById<RecyclerView>(R.id.rvTimeline)?.isVisible = false
            }
            onTimelineClicked = {
                analyticsManager.logEvent("diaryTimelineClick")
                requireView().findViewById<RecyclerView>(R.id.rvDashboard)?.isVisible = false
                requireView().findViewById<RecyclerView>(R.id.rvTimeline)?.isVisible = true
            }
        }
    }

    override fun attachObservers() {
        requireView().findViewById<DiaryDateSelectionView>(R.id.dateSelector).run {
            viewModel.getMoods().subscribe({
                setMoods(it)
            }, {
                // errors are ignored
            }).disposeOnPause()

            viewModel.getStories().subscribe({
                // Only highlighted stories count. The view is hidden when there are none, and
                // otherwise it shows the last one. For example, with highlighted stories A and B,
                // only B is displayed.
                val highlightedStories = it.filter { it.isHighlighted }
                requireView().findViewById<HighlightedStoryView>(R.id.highlightedStory).setVisibleIf(
                    highlightedStories.isNotEmpty()
                )
                highlightedStories.lastOrNull()?.let { story ->
                    requireView().findViewById<HighlightedStoryView>(R.id.highlightedStory).setup(story)
                }
            }, {
            }).disposeOnPause()

            viewModel.getFoods().subscribe({
                // Each emitted food list is passed to getSuggestedFoods.
                viewModel.getSuggestedFoods(it)
            }, {
                // errors are ignored
            }).disposeOnPause()
        }

        // Resets pinned notes to an empty map before subscribing, so the timeline shows no notes
        // from an earlier subscription until the first emission arrives.
        timelineAdapter.setPinnedNotes(mapOf())
        viewModel.getFoodNotes().subscribe({
            timelineAdapter.setPinnedNotes(it)
        }, {
            // errors are ignored
        }).disposeOnPause()
    }

    override fun onAddMoodReminderClicked() {
        debounce {
            requireActivity().startActivityForResult(
                AddHealthActivity.newInstance(
                    requireView().findViewById<DiaryDateSelectionView>(R.id.dateSelector).selectedDateWithCurrentTime.millis
                ),
                0
            )
        }
    }

    override fun onSuggestedFoodClicked(foodTemplate: FoodTemplate) {
        debounce {
            startActivity(AddFoodActivity.newInstance(
                foodTemplate,
                requireView().findViewById<DiaryDateSelectionView>(R.id.dateSelector).selectedDateWithCurrentTime.millis
            ))
        }
    }

    override fun onFoodClicked(food: Food) {
        debounce {
            FoodDetailsActivity.newInstance(food)
        }
    }

    override fun onFoodEditClicked(food: Food) {
        debounce { startActivity(AddFoodActivity.newInstance(food)) }
    }

    override fun onFoodDeleteClicked(food: Food) {
        // The flag is raised before the delete is issued, so the log emission that follows keeps
        // the current dashboard list instead of rebuilding it. The subscription lives until
        // onDestroy, so the delete is not dropped by a pause.
        skipUpdate = true
        viewModel.deleteFood(food.uuid).subscribe().disposeOnDestroy()
    }

    override fun onEditMoodsClicked() {
        // Unlike the add actions, this passes the selected date without the current time attached.
        debounce { EditDayHealthsActivity.newInstance(requireView().findViewById<DiaryDateSelectionView>(R.id.dateSelector).getSelectedDate().millis) }
    }

    override fun onCreateDayNoteClicked() {
        TODO("Not yet implemented")
    }

    private fun onTimelineMoodClicked(health: Health) {
        debounce { startActivity(AddHealthActivity.newInstance(health)) }
    }

    private fun onDateSelected(date: DateTime) {
        // Hides the empty state and restarts the loading indicator until the first log emission
        // for the new date arrives.
        requireView().findViewById<LinearLayout>(R.id.llNoData).isVisible = false
        requireView().findViewById<LoadingView>(R.id.loading).run {
            reset()
            isVisible = true
        }
        // Skipped right after a delete, so the dashboard keeps showing its items instead of
        // blanking out.
        if (!skipUpdate) {
            dashboardAdapter.clearItems()
        }
        fetchLogsForDate(date)
        // Stored so that onResume can restore the same day on the selector.
        SelectedDiaryDate.selectedDate = date
    }

    private fun fetchLogsForDate(date: DateTime) {
        //cancel previous work and do new work
        dayLogsDisposable.clear()
        // Every emission of the full log list rebuilds the view for the given date. The unfiltered
        // foods and moods feed only the streak item, and the day-filtered logs feed everything
        // else.
        dayLogsDisposable.add(viewModel.getLogs().subscribe { logs ->
            val logsForDay = viewModel.getLogsForDay(logs, date)

            val diaryItems = mutableListOf<DiaryItem>()

            val unfilteredMoods = viewModel.extractMoods(logs)

            val unfilteredFoods = viewModel.extractFoods(logs)

            val filteredMoods = viewModel.extractMoods(logsForDay)

            timelineAdapter.setLogs(logsForDay)
            // Exactly one of the empty state and the content is visible, depending on whether the
            // day has any logs.
            requireView().findViewById<LinearLayout>(R.id.llNoData).setVisibleIf(logsForDay.isEmpty())
            requireView().findViewById<LinearLayout>(R.id.llContent).setVisibleIf(logsForDay.isNotEmpty())
            requireView().findViewById<LoadingView>(R.id.loading).isVisible = false
            // Dashboard items are added in a fixed order: Foods, DayAllergens, Healths, Streak,
            // and empty groups are skipped. For example, a day with two foods, no allergens and no
            // moods gives just Foods, plus Streak if the flag is on and shouldShowStreak returns
            // true.
            val foods = viewModel.extractFoods(logsForDay)
            if (foods.isNotEmpty()) {
                diaryItems.add(DiaryItem.Foods(foods))
            }
            val allergens = viewModel.extractAllergens(logsForDay)
            if (allergens.isNotEmpty()) {
                diaryItems.add(DiaryItem.DayAllergens(allergens))
            }
            if (filteredMoods.isNotEmpty()) {
                diaryItems.add(DiaryItem.Healths(
                    filteredMoods,
                    listOf(),
                    SelectedDiaryDate.selectedDate
                ))
            }
            // The streak item is added only when the remote flag is true and the view model
            // approves the date. It counts foods and moods across all logs, not just this day.
            RemoteConfigManager.ABTest("streaksActive") {
                if (it) {
                    if (viewModel.shouldShowStreak(date)) {
                        diaryItems.add(DiaryItem.Streak(unfilteredFoods, unfilteredMoods))
                    }
                }
            }

            if (!skipUpdate) {
                dashboardAdapter.replaceItems(diaryItems)
            }
            // Reset after every emission, so a delete suppresses exactly one dashboard refresh.
            skipUpdate = false
        })
    }
}
