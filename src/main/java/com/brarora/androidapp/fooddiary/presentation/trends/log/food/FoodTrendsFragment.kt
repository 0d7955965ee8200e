/*
 * Shows the user's food logs in a two-column grid whose first item spans the full width, filters
 * them with the search bar, and opens a details screen on tap or a food details screen on long
 * press. setup must run before setupViews' adapter binding matters little, but it must run before
 * attachObservers, because viewModel is lateinit and reading it earlier throws. attachObservers
 * subscribes to the view model's stream of logs paired with ratings and pushes each emission into
 * the adapter, toggling the loading and empty views.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.food

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogType
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.presentation.fooddetails.FoodDetailsActivity
import com.brarora.androidapp.fooddiary.presentation.trends.log.LogTrendsAdapter
import com.brarora.androidapp.fooddiary.presentation.trends.log.details.LogTrendsDetailsActivity
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.domain.model.Log
import com.brarora.mvpkit.core.presentation.base.BaseFragment
import com.brarora.mvpkit.core.util.tools.debounce
import kotlinx.android.synthetic.main.fragment_trends_food.*

class FoodTrendsFragment : BaseFragment(R.layout.fragment_trends_food) {

    // Built with the fragment, so the click and long-tap function references are bound before any
    // view exists.
    private val trendsAdapter = LogTrendsAdapter(
        LogType.Food,
        ::onLogClicked,
        ::onLogLongTap
    ).apply {
        // RecyclerView waits to restore a saved scroll position until the adapter has items, so a
        // position is not lost while data is still loading.
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    private lateinit var viewModel: FoodTrendsViewModel

    override fun setup() {
        viewModel = ViewModelProvider(this)[FoodTrendsViewModel::class.java]
    }

    override fun setupViews() {
        rvLogs.apply {
            // Position 0 takes both spans and every other item takes one: item 0 fills row one,
            // items 1 and 2 share row two.
            layoutManager = GridLayoutManager(requireContext(), 2).apply {
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int = when {
                        position == 0 -> 2
                        else -> 1
                    }
                }
            }
            adapter = trendsAdapter
            // With no item animator, changes from setLogs and filter appear without animation.
            itemAnimator = null
        }
    }

    override fun attachListeners() {
        searchBar.setTextChangeListener {
            trendsAdapter.filter(it)
        }
    }

    override fun attachObservers() {
        viewModel.getCombinedData()
            .doOnSubscribe {
                loading.visibility = View.VISIBLE
            }
            .subscribe { (logs, ratings) ->
                noData.setVisibleIf(logs.isEmpty())

                loading.visibility = View.GONE

                // Read before setLogs so it reflects the adapter before this emission; it is true
                // again whenever the previous data was empty.
                val isFirstDataChange = trendsAdapter.dataSize == 0

                trendsAdapter.apply {
                    this.setRatings(ratings)
                    this.setLogs(logs)
                }

                // Scrolls to the top so the full-width first item is visible after data first
                // arrives.
                if (isFirstDataChange) {
                    rvLogs.scrollToPosition(0)
                    rvLogs.layoutManager?.scrollToPosition(0)
                }
            }
            .disposeOnPause()
    }

    private fun onLogClicked(log: Log) {
        debounce {
            // When the test flag is true, the details screen opens only through the paywall keyed
            // "trendsDetails".
            RemoteConfigManager.ABTest("areFoodTrendsPremium") {
                if (it) {
                    PayWallUtils.payWall("trendsDetails") {
                        LogTrendsDetailsActivity.newInstance(log)
                    }

                } else {
                    LogTrendsDetailsActivity.newInstance(log)
                }
            }
        }
    }

    private fun onLogLongTap(log: Log) {
        // The cast assumes every log here is a Food; any other Log type throws ClassCastException.
        FoodDetailsActivity.newInstance(log as Food, false)
    }
}
