/*
 * Hosts the calendar screen and links a search bar to the day cells through one shared
 * CalendarDayBinder. Text changes update the binder's query and then redraw every cell. When
 * observers attach, a loading view shows until a 100 ms timer fires. The calendar is then set up
 * and the loading view hidden. After that, streams of search suggestions, foods and moods are
 * subscribed, and each emission is stored in the binder before the calendar redraws. Every
 * subscription is tied to pause through disposeOnPause.
 */
package com.brarora.androidapp.fooddiary.presentation.calendar

import android.view.View
import android.widget.AutoCompleteTextView

import androidx.lifecycle.ViewModelProvider

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.calendar.details.CalendarDetailsActivity
import com.brarora.androidapp.fooddiary.presentation.common.CalendarSearchArrayAdapter
import com.brarora.androidapp.fooddiary.presentation.common.LoadingView
import com.brarora.androidapp.fooddiary.presentation.common.SearchBarView
import com.brarora.androidapp.fooddiary.util.RxUtils.defaultSchedulers
import com.brarora.mvpkit.core.presentation.base.BaseFragment
import com.kizitonwose.calendarview.CalendarView

import io.reactivex.Completable

import kotlinx.android.synthetic.main.fragment_calendar.*

import java.util.concurrent.TimeUnit

class CalendarFragment : BaseFragment(R.layout.fragment_calendar) {
    private lateinit var viewModel: CalendarViewModel
    /**
     * A single instance holds the query, foods and moods for the fragment's whole life, so a
     * redraw via notifyCalendarChanged can rebuild each cell from that stored state.
     */
    private val calendarBinder = CalendarDayBinder(::onCalendarDayClicked)

    override fun setup() {
        viewModel = ViewModelProvider(this).get(CalendarViewModel::class.java)
    }

    override fun attachListeners() {
        super.attachListeners()

        // An invalid query clears the binder and redraws only if a query was set, so further
        // invalid keystrokes trigger no redraw; the suggestion adapter's query is updated in every
        // case.
        searchBar.setTextChangeListener { text ->
            if (viewModel.isQueryValid(text)) {
                calendarBinder.setQuery(text)
                calendarView.notifyCalendarChanged(); //call notify every time the search changes
            } else if (!calendarBinder.isQueryEmpty()) {
                calendarBinder.clearQuery()
                calendarView.notifyCalendarChanged();
            }
            (searchBar.findViewById<AutoCompleteTextView>(R.id.etSearch).adapter as? CalendarSearchArrayAdapter?)?.setQuery(text)
        }
    }

    override fun attachObservers() {
        loading.setVisibility(View.VISIBLE);
        Completable.timer(100, TimeUnit.MILLISECONDS).defaultSchedulers().subscribe {
            calendarView.run {
                val info = viewModel.getCalendarViewInfo()
                // The range and scroll target all come from one info object, and dayBinder is
                // assigned only after setup.
                setup(info.firstMonth, info.lastMonth, info.firstDayOfWeek)
                scrollToMonth(info.currentMonth)

                dayBinder = calendarBinder
                monthHeaderBinder = CalendarHeaderBinder()

                //disable item animations
                setItemAnimator(null)
            }

            loading.setVisibility(View.GONE);

            // Names and icons are mapped from the same list in the same order, so position i in
            // both describes the same suggestion; on error no adapter is set.
            viewModel.getSearchSuggestions().subscribe({ items ->
                searchBar.findViewById<AutoCompleteTextView>(R.id.etSearch).setAdapter(
                    CalendarSearchArrayAdapter(
                        requireContext(),
                        items.map { it.capitalizedName() },
                        items.map { viewModel.getSearchIconFor(it) })
                )
            }, { /* ignore errors */ }).disposeOnPause()

            // Each emission replaces the binder's foods and redraws all days; errors are dropped
            // and keep the last data shown.
            viewModel.getFoods().subscribe({
                calendarBinder.setFoods(it)
                calendarView.notifyCalendarChanged()
            }, { /* ignore errors */ }).disposeOnPause()

            viewModel.getMoods().subscribe({
                calendarBinder.setMoods(it)
                calendarView.notifyCalendarChanged()
            }, { /* ignore errors */ }).disposeOnPause()
        }.disposeOnPause()

    }

    /**
     * Receives the start-of-day millis computed by CalendarDayContainer.
     */
    private fun onCalendarDayClicked(day: Long) {
        CalendarDetailsActivity.newInstance(day)
    }
}
