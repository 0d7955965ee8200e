/*
 * Hosts the ingredient trends list, wiring the search bar to the adapter's filter and feeding the
 * adapter from the view model's combined stream of logs and ratings. Each emission hides the
 * loading view and shows the no-data view when the log list is empty. It passes ratings before
 * logs, so setLogs can sort by them, and scrolls to the top when the adapter held no logs before.
 * Tapping a row goes through a paywall call that builds the details screen.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.ingredients

import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.common.LoadingView
import com.brarora.androidapp.fooddiary.presentation.common.NoDataView
import com.brarora.androidapp.fooddiary.presentation.common.SearchBarView
import com.brarora.androidapp.fooddiary.presentation.trends.log.details.LogTrendsDetailsActivity
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.domain.model.Log
import com.brarora.mvpkit.core.presentation.base.BaseFragment

class IngredientTrendsFragment : BaseFragment(R.layout.fragment_trends_food) {

    private lateinit var viewModel: IngredientTrendsViewModel

    private val trendsAdapter = IngredientTrendsAdapter { onLogClicked(it) }.apply {
        stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
    }

    override fun setup() {
        viewModel = ViewModelProvider(this).get(IngredientTrendsViewModel::class.java)
    }

    override fun setupViews() {
        with(requireView().findViewById<RecyclerView>(R.id.rvLogs)) {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false)
            adapter = trendsAdapter
            // With no animator, filter's remove-all and insert-all redraw at once.
            itemAnimator = null
        }
    }

    override fun attachListeners() {
        requireView().findViewById<SearchBarView>(R.id.searchBar).setTextChangeListener {
            trendsAdapter.filter(it)
        }
    }

    override fun attachObservers() {
        viewModel
            .getCombinedData()
            .doOnSubscribe {
                requireView().findViewById<LoadingView>(R.id.loading).visibility = View.VISIBLE
            }
            .subscribe {
                requireView().findViewById<NoDataView>(R.id.noData).setVisibleIf(it.first.isEmpty())
                requireView().findViewById<LoadingView>(R.id.loading).visibility = View.GONE
                // Read before setLogs changes it: true on the first emission and after any
                // emission with an empty list.
                val shouldScrollToTop = trendsAdapter.dataSize == 0
                trendsAdapter.setRatings(it.second)
                trendsAdapter.setLogs(it.first)
                if (shouldScrollToTop) {
                    requireView().findViewById<RecyclerView>(R.id.rvLogs).scrollToPosition(0)
                    requireView().findViewById<RecyclerView>(R.id.rvLogs).layoutManager?.scrollToPosition(0)
                }
            }
            .disposeOnPause()
    }

    /**
     * Receives the NamedLog from the adapter callback; the details screen is built inside the
     * block handed to PayWallUtils.payWall under the key "ingredientTrendsItem".
     */
    private fun onLogClicked(log: Log) {
        PayWallUtils.payWall("ingredientTrendsItem") {
            LogTrendsDetailsActivity.newInstance(log)
        }
    }
}
