/*
 * Shows allergen trends from the food diary as a two-column grid, filtered by a search bar and
 * backed by a single adapter that holds logs, ratings and prediction counts. The view model is
 * obtained in setup and is lateinit, so setup has to run before attachObservers reads it. Each
 * emission from the view model's combined stream hides the loading view, shows the empty-state
 * view when there are no allergens, and pushes all three data sets into the adapter. The
 * subscription is tied to onPause, and tapping an item goes through a paywall before the details
 * screen is built.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.allergen

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogType
import com.brarora.androidapp.fooddiary.presentation.common.LoadingView
import com.brarora.androidapp.fooddiary.presentation.common.NoDataView
import com.brarora.androidapp.fooddiary.presentation.common.SearchBarView
import com.brarora.androidapp.fooddiary.presentation.trends.log.LogTrendsAdapter
import com.brarora.androidapp.fooddiary.presentation.trends.log.details.LogTrendsDetailsActivity
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.domain.model.Log
import com.brarora.mvpkit.core.presentation.base.BaseFragment

class AllergenTrendsFragment : BaseFragment(R.layout.fragment_trends_allergens) {

    private lateinit var viewModel: AllergenTrendsViewModel
    /**
     * Created with the fragment rather than the view, so the same adapter and its data are reused
     * when the view is rebuilt; PREVENT_WHEN_EMPTY holds back restoring the saved scroll position
     * until the adapter has items, so a restore against an empty list is not lost.
     */
    private val trendsAdapter = LogTrendsAdapter(LogType.Allergen, ::onLogClicked).apply {
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun setup() {
        viewModel = ViewModelProvider(this).get(AllergenTrendsViewModel::class.java)
    }

    override fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.rvLogs).apply {
            layoutManager = GridLayoutManager(
                requireContext(),
                2,
            ).apply {
                // The first item spans both columns
                spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
                    override fun getSpanSize(position: Int): Int {
                        return if (position == 0) 2 else 1
                    }
                }
            }
            adapter = trendsAdapter
            // With no item animator, replacing the adapter's data on each emission is applied
            // without change animations.
            itemAnimator = null
        }
    }

    override fun attachListeners() {
        // Filtering happens inside the adapter on every text change, so it applies to whatever
        // data the adapter currently holds.
        requireView().findViewById<SearchBarView>(R.id.searchBar).setTextChangeListener { text ->
            trendsAdapter.filter(text)
        }
    }

    override fun attachObservers() {
        viewModel.combinedData
            .doOnSubscribe {
                // Shown as soon as the stream is subscribed, which covers the view model's initial
                // delay before the first triple arrives.
                requireView().findViewById<LoadingView>(R.id.loading).visibility =
                    View.VISIBLE
            }
            .subscribe { (list, ratings, predictions) ->
                requireView().findViewById<NoDataView>(R.id.noData)
                    .setVisibleIf(list.isEmpty())
                requireView().findViewById<LoadingView>(R.id.loading).visibility =
                    View.GONE

                // Read before setLogs, because after that call dataSize reflects the new list;
                // only the first filled emission triggers the scroll reset below.
                val wasEmpty = trendsAdapter.dataSize == 0
                trendsAdapter.setRatings(ratings)
                trendsAdapter.setPredictionCounts(predictions)
                trendsAdapter.setLogs(list)

                // Start at the top when the list is first filled
                if (wasEmpty) {
                    requireView().findViewById<RecyclerView>(R.id.rvLogs)
                        .scrollToPosition(0)
                    requireView().findViewById<RecyclerView>(R.id.rvLogs)
                        .layoutManager?.scrollToPosition(0)
                }
            }
            .disposeOnPause()
    }

    private fun onLogClicked(log: Log) {
        // Building the details screen for the tapped log is wrapped in the paywall check under the
        // "allergenTrendsItem" key.
        PayWallUtils.payWall("allergenTrendsItem") {
            LogTrendsDetailsActivity.newInstance(
                log,
            )
        }
    }
}
