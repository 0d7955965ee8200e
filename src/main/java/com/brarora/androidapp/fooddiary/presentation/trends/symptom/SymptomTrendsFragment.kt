/*
 * Shows symptoms with their associated food counts, filtered by the search bar, and opens the
 * details screen for a tapped symptom behind a pay wall. The view model is assigned in setup, so
 * attachObservers depends on setup having run first. Each emission from the view model drives the
 * loading view, the empty-state view and the adapter.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.symptom

import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.presentation.common.LoadingView
import com.brarora.androidapp.fooddiary.presentation.common.NoDataView
import com.brarora.androidapp.fooddiary.presentation.common.SearchBarView
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseFragment

class SymptomTrendsFragment : BaseFragment(R.layout.fragment_trends_symptoms) {

    private val symptomAdapter = SymptomTrendsAdapter(this::onSymptomClick)

    private lateinit var viewModel: SymptomTrendsViewModel

    override fun setup() {
        // The view model is scoped to this fragment as its owner.
        viewModel = ViewModelProvider(this)[SymptomTrendsViewModel::class.java]
    }

    override fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.rvSymptoms).apply {
            layoutManager =
                LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            adapter = symptomAdapter
            // With no item animator, data refreshes replace rows without change animations.
            itemAnimator = null
        }
    }

    override fun attachListeners() {
        requireView().findViewById<SearchBarView>(R.id.searchBar)
            .setTextChangeListener { symptomAdapter.filter(it) }
    }

    override fun attachObservers() {
        // Loading shows when the subscription starts and is hidden on each emission. An empty
        // result makes the no-data view visible.
        val disposable = viewModel.getSymptomsAndAssociatedFoodCounts()
            .doOnSubscribe {
                requireView().findViewById<LoadingView>(R.id.loading).visibility = View.VISIBLE
            }
            .subscribe {
                requireView().findViewById<LoadingView>(R.id.loading).visibility = View.GONE

                requireView().findViewById<NoDataView>(R.id.noData)
                    .setVisibleIf(it.isEmpty())

                symptomAdapter.setData(it)
            }

        disposeOnPause(disposable)
    }

    private fun onSymptomClick(symptom: Symptom) {
        // The details activity is started only from inside the callback given to the pay wall
        // under the key symptomTrendsItem, so whether it opens depends on that call.
        PayWallUtils.payWall("symptomTrendsItem") {
            startActivity(
                SymptomTrendsDetailsActivity.newInstance(symptom)
            )
        }
    }
}
