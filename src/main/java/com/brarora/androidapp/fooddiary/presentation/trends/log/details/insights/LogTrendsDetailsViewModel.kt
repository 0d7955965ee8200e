/*
 * Turns a user's food logs and health entries into trend data for one anchor log: averaged
 * wellbeing-metric differences, per-symptom likelihoods, moods grouped by hour or by day after
 * matching logs, and a rating. getLogsAndMoods and getLogRating join the two repositories' getAll
 * streams with combineLatest, so they emit only after each source has emitted once and again
 * whenever either emits. The synchronous calculators take the lists that getLogsAndMoods produces.
 * Most of them first narrow the logs to the anchor's type through getLogsOfSameType. The two
 * mood-grouping methods share getFutureMoods to pick moods inside a time window.
 */
package com.brarora.androidapp.fooddiary.presentation.trends.log.details.insights

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.fooddiary.data.repository.DefaultUserFoodRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.log.ExtractLogsForAnchorUseCase
import com.brarora.androidapp.fooddiary.domain.usecase.log.GetLogsOfSameTypeUseCase
import com.brarora.androidapp.fooddiary.domain.usecase.trends.ComputeSymptomLikelihoodUseCase
import com.brarora.androidapp.fooddiary.domain.usecase.trends.ComputeTrendUseCase
import com.brarora.androidapp.fooddiary.domain.usecase.trends.GetLogRatingsUseCase
import com.brarora.androidapp.fooddiary.domain.usecase.trends.WellbeingMetricDifference
import com.brarora.androidapp.fooddiary.util.RxUtils.defaultSchedulers
import com.brarora.mvpkit.core.domain.model.Log
import com.brarora.mvpkit.core.domain.model.NamedLog

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

import java.util.concurrent.TimeUnit

import org.joda.time.Days
import org.joda.time.Hours

/**
 * Both default repositories call getCurrentUserUuid separately and throw through !! when it
 * returns null. The defaults are evaluated only when the caller does not pass a repository.
 */
class LogTrendsDetailsViewModel(
        userRepository: UserRepository = DefaultUserRepository(),
        private val foodRepository: UserFoodRepository = DefaultUserFoodRepository(userRepository.getCurrentUserUuid()!!),
        private val moodRepository: UserHealthRepository = DefaultUserHealthRepository(userRepository.getCurrentUserUuid()!!),
        private val computeTrendUseCase: ComputeTrendUseCase = ComputeTrendUseCase(),
        private val computeSymptomLikelihoodUseCase: ComputeSymptomLikelihoodUseCase = ComputeSymptomLikelihoodUseCase(),
        private val extractLogsForAnchorUseCase: ExtractLogsForAnchorUseCase = ExtractLogsForAnchorUseCase(),
        private val getLogsOfSameTypeUseCase: GetLogsOfSameTypeUseCase = GetLogsOfSameTypeUseCase(),
        private val getLogRatingsUseCase: GetLogRatingsUseCase = GetLogRatingsUseCase()
) : ViewModel() {

    /**
     * Compute [WellbeingMetricDifference] of all foods which have same type as anchor.
     */
    fun calculateFoodTrends(
            anchor: NamedLog,
            logs: List<NamedLog>,
            health: List<Health>,
            safeLogs: List<NamedLog>
    ): WellbeingMetricDifference? {
        // Each food of the anchor's type gets its own trend, measured over a 7-day window after
        // that food.
        val foods = getLogsOfSameType(anchor, logs)
        val trends = foods
                .map { foodLog ->
                    computeTrendUseCase(foodLog, logs, safeLogs, health, 7, TimeUnit.DAYS)
                }
                .filter {
                    // A trend is dropped if it has no metric differences, if any metric is NaN, or
                    // if its overall value is NaN, so NaN never reaches the averages in
                    // mergeMoodDifferences.
                    when {
                        it.differences.isEmpty() -> false
                        it.differences.any { it.value.isNaN() } -> false
                        it.overall.isNaN() -> false
                        else -> true
                    }
                }
        // Returns null when no trend survives the filter; mergeMoodDifferences can also return
        // null after its own thresholding.
        return if (trends.isEmpty()) null else mergeMoodDifferences(trends)
    }

    /**
     * Uses the anchor itself rather than its same-type logs, and averages a likelihood over every
     * occurrence of each symptom found across all health entries, grouped by normalised name.
     */
    fun calculateSymptomLikelihoods(
            anchor: NamedLog,
            logs: List<NamedLog>,
            health: List<Health>
    ): Map<String, Float> {
        val symptomToLikelihoods = hashMapOf<String, MutableList<Float>>()
        val symptoms = health.flatMap { it.symptoms }
        val uniqueSymptoms = symptoms.distinctBy { it.normalisedName() }
        for (uniqueSymptom in uniqueSymptoms) {
            // This takes every occurrence sharing the name, so a symptom logged three times adds
            // three values. For example 0.2, 0.4 and 0 average to 0.2, which is kept.
            val symptomsToAnalyse = symptoms.filter { uniqueSymptom.normalisedName() == it.normalisedName() }
            for (symptom in symptomsToAnalyse) {
                val likelihood = computeSymptomLikelihoodUseCase.invoke(anchor, symptom, logs, 7L, TimeUnit.DAYS)
                symptomToLikelihoods.getOrPut(symptom.normalisedName()) { mutableListOf() }.add(likelihood)
            }
        }
        // Each list has at least one value because getOrPut creates it only when adding one. A
        // symptom whose average is 0 or negative is left out of the result.
        return symptomToLikelihoods
                .mapValues { (_, likelihoods) -> likelihoods.average().toFloat() }
                .filter { (_, likelihood) -> likelihood > 0f }
    }

    /**
     * Emits a Pair of the food logs extracted for the anchor and all health entries, with
     * schedulers applied by defaultSchedulers.
     */
    fun getLogsAndMoods(anchor: NamedLog) =
            Observable.combineLatest(
                    foodRepository.getAll().map { extractLogsForAnchorUseCase(anchor, it) },
                    moodRepository.getAll(),
                    BiFunction { logs: List<NamedLog>, moods: List<Health> ->
                        Pair(logs, moods)
                    })
                    .defaultSchedulers()

    /**
     * [keyof(Map)] is hours difference between given anchor and mood. [valueof(Map)] is set of all moods within that difference.
     */
    fun getMoodsForDay(
            anchor: NamedLog,
            logs: List<NamedLog>,
            health: List<Health>
    ): Map<Int, List<Health>> {

        // Each same-type log contributes the moods from 0 to 23 hours after it, so one mood near
        // several logs appears under several keys, possibly different ones.
        return hashMapOf<Int, MutableList<Health>>()
                .apply {
                    getLogsOfSameType(anchor, logs)
                            .forEach { log ->
                                val anchorDate = log.creationDateTime()

                                getFutureMoods(health, log, 23, TimeUnit.HOURS)
                                        .forEach { mood ->
                                            val moodDate = mood.creationDateTime()
                                            // hoursBetween counts whole hours, so a mood 90
                                            // minutes after the log goes under key 1 and a mood at
                                            // the same instant goes under key 0.
                                            val difference = Hours.hoursBetween(anchorDate, moodDate)
                                            getOrPut(difference.hours) { mutableListOf() }.add(mood)
                                        }
                            }
                }
                .mapValues { (_, moods) -> moods.toList() }
    }


    /**
     * [keyof(Map)] is days difference between given anchor and mood plus one. [valueof(Map)] is set of all moods within that difference.
     */
    fun getMoodsForWeek(
            anchor: NamedLog,
            logs: List<NamedLog>,
            health: List<Health>
    ): Map<Int, List<Health>> {

        // Works the same way as getMoodsForDay, but with a 6-day window and day keys.
        return hashMapOf<Int, MutableList<Health>>()
                .apply {
                    getLogsOfSameType(anchor, logs)
                            .forEach { log ->
                                val anchorDate = log.creationDateTime()

                                getFutureMoods(health, log, 6, TimeUnit.DAYS)
                                        .forEach { mood ->
                                            val moodDate = mood.creationDateTime()
                                            val difference = Days.daysBetween(anchorDate, moodDate)
                                            // The +1 shifts keys to start at 1: a mood 30 hours
                                            // after the log has daysBetween 1 and is stored under
                                            // key 2. The window allows at most key 7.
                                            getOrPut(difference.days + 1) { mutableListOf() }.add(mood)
                                        }
                            }
                }
                .mapValues { (_, moods) -> moods.toList() }
    }

    /**
     * Every same-type lookup in this class goes through here, so the trend, hour and day results
     * all share its matching rule.
     */
    fun getLogsOfSameType(anchor: NamedLog, logs: List<NamedLog>): List<NamedLog> = getLogsOfSameTypeUseCase.invoke(anchor, logs)

    /**
     * Unlike getLogsAndMoods, extraction runs inside the combiner on the raw food list. The rating
     * is looked up by the anchor's normalised name, and a missing entry gives NoRating.
     */
    fun getLogRating(anchor: NamedLog) =
            Observable.combineLatest(
                    foodRepository.getAll(),
                    moodRepository.getAll(),
                    BiFunction { logs: List<Food>, moods: List<Health> ->
                        val extractedLogs = extractLogsForAnchorUseCase(anchor, logs)
                        val ratings = getLogRatingsUseCase(extractedLogs, moods)
                        (ratings[anchor.normalisedName()]?.let(TrendsRating::Rating) ?: TrendsRating.NoRating)
                    })
                    .defaultSchedulers()

    /**
     * Calculate average [WellbeingMetricDifference] based on all given [moodDifferences].
     * Filters out very low values.
     */
    private fun mergeMoodDifferences(
            moodDifferences: List<WellbeingMetricDifference>
    ): WellbeingMetricDifference? {
        // Gathers each metric type's values from all trends; a metric missing from some trends is
        // averaged only over the trends that have it.
        val differencesMaps = hashMapOf<WellbeingMetricType, MutableList<Float>>()
                .apply {
                    moodDifferences.forEach { difference ->
                        difference.differences.forEach { (metricType, difference) ->
                            getOrPut(metricType) { mutableListOf() }.add(difference)
                        }
                    }
                }

        // Metrics whose average magnitude is not above 0.1 are dropped. For example 0.3 and -0.1
        // average to 0.1, which is removed.
        val differencesAvg = differencesMaps
                .mapValues { (_, differences) -> differences.average().toFloat() }
                .filter { (_, difference) -> Math.abs(difference) > .1f }

        // The overall value is averaged across all trends, whatever the per-metric filter removed.
        val overallAvg = moodDifferences.map { it.overall }.average().toFloat()

        // Gives null only when no metric survives and the overall magnitude is 0.1 or less.
        return WellbeingMetricDifference(differencesAvg, overallAvg)
                .takeIf { it.differences.isNotEmpty() || Math.abs(it.overall) > .1f }
    }

    /**
     * The range includes both ends, so moods exactly at the anchor time or exactly at the window's
     * end count. The range is rebuilt for each mood.
     */
    private fun getFutureMoods(health: List<Health>, anchor: Log, duration: Long, timeUnit: TimeUnit) =
            health.filter { mood ->
                val timespan = anchor.utcCreationTime..anchor.utcCreationTime + timeUnit.toMillis(duration)
                mood.utcCreationTime in timespan
            }

    /**
     * Rating wraps a found rating value; NoRating is the single object for an anchor with no
     * rating.
     */
    sealed interface TrendsRating {
        class Rating(val value: Float): TrendsRating
        object NoRating: TrendsRating
    }
}
