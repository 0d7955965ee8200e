/*
 * Shows insights for one log received as a navigation argument: a rating bar, a count of logs of
 * the same type, a day and week mood chart, per-category wellbeing differences and symptom
 * likelihoods. setup creates the view model, setupViews wires the symptom list and the rating tip,
 * and attachObservers subscribes to two view-model streams and fills each section as values
 * arrive. The view model is lateinit, so setup has to run before attachObservers. The logs and
 * moods from the second stream are passed back into several view-model calculations, and each
 * section is shown or hidden depending on whether its result is empty.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.details.insights

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.fragment.navArgs
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.getLogType
import com.brarora.androidapp.fooddiary.presentation.common.TipView
import com.brarora.androidapp.fooddiary.presentation.common.healthchart.HealthChartView
import com.brarora.androidapp.fooddiary.presentation.trends.TrendsRatingBarView
import com.brarora.androidapp.fooddiary.presentation.trends.log.details.SymptomLikelihoodAdapter
import com.brarora.androidapp.fooddiary.presentation.trends.log.details.WellbeingDifferenceBarView
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.domain.model.NamedLog
import com.brarora.mvpkit.core.presentation.base.BaseFragment

class LogTrendsDetailsFragment : BaseFragment(R.layout.fragment_trends_log_details) {

    /**
     * Read through args on every access rather than cached; the navArgs delegate builds the args
     * from the fragment's arguments and throws if the log is missing.
     */
    private val highlightedLog: NamedLog
        get() = args.log

    private lateinit var viewModel: LogTrendsDetailsViewModel
    /**
     * Created once per fragment instance, so the list set up in setupViews and the observer that
     * calls setData share the same adapter.
     */
    private val symptomAdapter = SymptomLikelihoodAdapter()
    private val args: LogTrendsDetailsFragmentArgs by navArgs()

    override fun setup() {
        viewModel = ViewModelProvider(this).get(LogTrendsDetailsViewModel::class.java)
    }

    override fun setupViews() {
        requireView().findViewById<RecyclerView>(R.id.rvSymptoms).also { recyclerView ->
            recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
            recyclerView.adapter = symptomAdapter
        }

        // The tip text embeds the display name of the log's type, taken from the nameRes of
        // getLogType.
        requireView().findViewById<TipView>(R.id.ratingTip).also {
            it.setTip(
                getString(
                    R.string.trend_details_header_rating_tip,
                    getString(highlightedLog.getLogType().nameRes)
                )
            )
        }
    }

    override fun attachObservers() {
        // The bar shows loading from the moment of subscription until an emission arrives; each
        // emission clears it before choosing between a value and an empty bar.
        viewModel.getLogRating(highlightedLog)
            .doOnSubscribe { requireView().findViewById<TrendsRatingBarView>(R.id.ratingBar).setLoading(true) }
            .subscribe {
                requireView().findViewById<TrendsRatingBarView>(R.id.ratingBar).setLoading(false)
                // The whole rating section is shown only for a Rating result; for NoRating it is
                // hidden, while the bar is still switched to its empty state.
                requireView().findViewById<View>(R.id.ratingSection).setVisibleIf(it is LogTrendsDetailsViewModel.TrendsRating.Rating)

                if (it is LogTrendsDetailsViewModel.TrendsRating.Rating) {
                    requireView().findViewById<TrendsRatingBarView>(R.id.ratingBar).setEmpty(false)
                    requireView().findViewById<TrendsRatingBarView>(R.id.ratingBar).setValue(
                        it.value
                    )
                } else if (it is LogTrendsDetailsViewModel.TrendsRating.NoRating) {
                    requireView().findViewById<TrendsRatingBarView>(R.id.ratingBar).setEmpty(true)
                }
            }
            .disposeOnPause()

        viewModel.getLogsAndMoods(highlightedLog)
            .subscribe { (logs, moods) ->
                val logCount = viewModel.getLogsOfSameType(highlightedLog, logs).size
                // The count section is shown unconditionally, even when the count is zero.
                requireView().findViewById<View>(R.id.logCountSection).isVisible = true
                requireView().findViewById<TextView>(R.id.tvLogCountBase).text =
                    resources.getString(R.string.trends_log_count_base, getString(highlightedLog.getLogType().nameRes))
                // logCount is both the plural quantity and the format argument, so 3 same-type
                // logs selects the plural form and prints 3.
                requireView().findViewById<TextView>(R.id.tvLogCount).text = resources.getQuantityString(
                    R.plurals.default_plural,
                    logCount,
                    logCount
                )

                val dayMoods = viewModel.getMoodsForDay(highlightedLog, logs, moods)
                val weekMoods = viewModel.getMoodsForWeek(highlightedLog, logs, moods)
                // The section appears if either series has data; when both are empty it is hidden,
                // but setData still receives the empty lists.
                requireView().findViewById<View>(R.id.moodChartSection)
                    .setVisibleIf(dayMoods.isNotEmpty() || weekMoods.isNotEmpty())
                requireView().findViewById<HealthChartView>(R.id.moodChart).setData(dayMoods, weekMoods)
                // When only weekly moods exist, switch the chart to its week view so the selected
                // view has data to show.
                if (dayMoods.isEmpty() && weekMoods.isNotEmpty()) {
                    requireView().findViewById<HealthChartView>(R.id.moodChart)
                        .selectView(HealthChartView.SelectedView.WEEK)
                }

                // Without any differences the whole section is hidden
                viewModel.calculateFoodTrends(highlightedLog, logs, moods, emptyList())?.let { differences ->
                    requireView().findViewById<View>(R.id.moodDiffsSection)
                        .setVisibleIf(!differences.isEmpty())
                    requireView().findViewById<LinearLayout>(R.id.differencesHost).also { container ->
                        container.removeAllViews()
                        // Keys are ordered by enum ordinal so the bars keep a fixed order whatever
                        // the map's order; the !! lookup uses a key taken from the same map.
                        differences.differences.keys.sortedBy { it.ordinal }.forEach { key ->
                            container.addView(
                                WellbeingDifferenceBarView(container.context)
                                    .also { view ->
                                        view.setup(key, differences.differences[key]!!.toFloat())
                                    }
                            )
                        }
                    }
                } ?: run {
                    // A null result from calculateFoodTrends hides the section, just as an empty
                    // result does.
                    requireView().findViewById<View>(R.id.moodDiffsSection).isGone = true
                }

                viewModel.calculateSymptomLikelihoods(highlightedLog, logs, moods).also { likelihoods ->
                    requireView().findViewById<View>(R.id.symptomPercentagesSection).setVisibleIf(likelihoods.isNotEmpty())

                    // The adapter gets the list even when it is empty and the section is hidden.
                    symptomAdapter.setData(likelihoods)
                }
            }
            .disposeOnPause()
    }
}
