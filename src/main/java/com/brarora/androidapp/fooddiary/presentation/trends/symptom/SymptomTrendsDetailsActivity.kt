/*
 * Shows the details of one symptom passed in the launching intent: its name as a title and a
 * two-column grid of logs from the view model. A loading view appears when the stream is
 * subscribed and is hidden 200 ms after each result reaches the adapter. Both subscriptions are
 * disposed on pause.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.symptom

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.presentation.common.LoadingView
import com.brarora.androidapp.fooddiary.util.RxUtils.defaultSchedulers
import com.brarora.mvpkit.core.presentation.base.BaseApplication

import io.reactivex.Completable

import java.util.concurrent.TimeUnit

import me.grantland.widget.AutofitTextView

class SymptomTrendsDetailsActivity : MoodBitesActivity(R.layout.activity_trends_symptoms_details) {

    /**
     * Assigned in setup; attachObservers reads it, so it throws if attachObservers runs before
     * setup.
     */
    private lateinit var viewModel: SymptomTrendsDetailsViewModel
    private val logAdapter = SymptomTrendsLogAdapter()

    override fun setup() {
        viewModel = ViewModelProvider(this).get(SymptomTrendsDetailsViewModel::class.java)
    }

    override fun setupViews() {
        val rvLogs = findViewById<RecyclerView>(R.id.rvLogs)
        rvLogs.layoutManager = GridLayoutManager(rvLogs.context, 2)
        rvLogs.adapter = logAdapter

        findViewById<AutofitTextView>(R.id.tvName).text = getAnchor().capitalizedName()
    }

    override fun attachObservers() {
        viewModel.getLogsAndAssociatedLikelihoods(getAnchor())
            .doOnSubscribe { findViewById<LoadingView>(R.id.loading).visibility = View.VISIBLE }
            .subscribe { data ->
                logAdapter.setData(data)
                // Hiding is scheduled 200 ms after the adapter receives the data, with its own
                // disposable, so pausing also cancels a pending hide.
                Completable
                    .timer(200, TimeUnit.MILLISECONDS)
                    .defaultSchedulers()
                    .subscribe { findViewById<LoadingView>(R.id.loading).visibility = View.GONE }
                    .disposeOnPause()
            }
            .disposeOnPause()
    }

    /**
     * Throws if the intent lacks the symptom extra; intents built with newInstance always carry
     * it.
     */
    private fun getAnchor() = intent.getParcelableExtra<Symptom>(SYMPTOM_EXTRA)!!

    companion object {
        private const val SYMPTOM_EXTRA = "symptom"
        /**
         * Uses the application context when no context is passed.
         */
        fun newInstance(symptom: Symptom, context: Context = BaseApplication.appContext) =
            Intent(context, SymptomTrendsDetailsActivity::class.java).apply {
                putExtra(SYMPTOM_EXTRA, symptom)
            }
    }
}
