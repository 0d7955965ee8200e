/*
 * Scores how wellbeing ratings after an anchor log differ from a baseline around it. First it
 * finds other unsafe logs whose effect windows overlap the anchor's window. Health readings inside
 * the anchor window are then tagged with how many of those windows cover them. TrendChain turns
 * the tagged readings into one score per wellbeing metric plus an overall score. Effect durations
 * and onset times come from the injected FoodEffectFactory.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.trends

import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.mvpkit.core.domain.model.Log
import com.brarora.mvpkit.core.domain.model.NamedLog
import org.joda.time.Days
import org.nield.kotlinstatistics.median
import org.nield.kotlinstatistics.simpleRegression
import java.util.concurrent.TimeUnit

/**
 * Rates how much a [Log] differs from other (neighbouring) logs with regards to the wellbeing metrics of [Health].
 */
class ComputeTrendUseCase(
    private val foodEffectFactory: FoodEffectFactory = DefaultFoodEffectFactory(),
) {

    operator fun invoke(
        anchor: NamedLog,
        logs: List<NamedLog>,
        safeLogs: List<NamedLog>,
        health: List<Health>,
        timeframe: Long,
        timeUnit: TimeUnit,
    ): WellbeingMetricDifference {

        val timeframeMilli = timeUnit.toMillis(timeframe)
        val interactionLogs = findLogInteractions(anchor, logs, safeLogs, timeframeMilli)
        val interactionTimeFrames = getInteractionTimeRanges(interactionLogs)
        val weightedMoods =
            generateWeightedMoods(findMoodsInTimeFrame(anchor, health, timeframeMilli),
                interactionTimeFrames)

        val trendChain =
            TrendChain(anchor, health, weightedMoods, foodEffectFactory, timeframeMilli)
        return WellbeingMetricDifference(differences = trendChain.differences,
            overall = trendChain.overallDifference())
    }

    private fun findLogInteractions(
        anchor: NamedLog,
        logs: List<NamedLog>,
        safeLogs: List<NamedLog>,
        timeframeMillis: Long,
    ): List<NamedLog> = logs
        .filter {
            val isAnchor = it.normalisedName() == anchor.normalisedName()
            val isSafe = it.normalisedName() in safeLogs.map { log -> log.normalisedName() }
            val timeEffect = foodEffectFactory.getEffectDuration(it)
            val effectRange = LongRange(anchor.utcCreationTime,
                anchor.utcCreationTime + timeframeMillis)
            val logEffectRange = LongRange(it.utcCreationTime, it.utcCreationTime + timeEffect)
            // This is a closed-interval overlap test. A log made 2 days before the anchor with a
            // 4-day effect spans anchor-2d..anchor+2d, so logs earlier than the anchor can also
            // interact.
            val timeframeOverlaps =
                effectRange.first <= logEffectRange.last && effectRange.last >= logEffectRange.first
            // Anchor and safe items are compared by normalised name, so other logs of the anchor's
            // own item are excluded too.
            !isAnchor && !isSafe && timeframeOverlaps
        }
        .distinctBy { it.normalisedName() }

    private fun getInteractionTimeRanges(interactionLogs: List<Log>) = interactionLogs.map {
        LongRange(it.utcCreationTime,
            it.utcCreationTime + foodEffectFactory.getEffectDuration(it))
    }


    private fun findMoodsInTimeFrame(
        anchor: Log,
        health: List<Health>,
        timeframeMillis: Long,
    ) = health

        .filter {
            // Both ends are inclusive, so a reading exactly timeframeMillis after the anchor still
            // counts.
            anchor.utcCreationTime <= it.utcCreationTime
                    && it.utcCreationTime <= anchor.utcCreationTime + timeframeMillis
        }

    private fun generateWeightedMoods(
        health: List<Health>,
        interactionTimeFrames: List<LongRange>,
    ) = health
        .map { mood ->
            val interactionCount = interactionTimeFrames
                .filter { mood.utcCreationTime in it }
                .size
            // interactionCount is the number of interaction effect ranges that contain this
            // reading's timestamp, ends included.
            WeightedHealth(health = mood, interactionCount = interactionCount)
        }

    /**
     * Health and interaction count of another [Log].
     */
    private class WeightedHealth(
        val health: Health,
        val interactionCount: Int,
    ) {
        /**
         * @param [interactionCount] amount of intersections with anchor.
         */
        fun confidence(): Float {
            // Multiplies by 0.95 once per interaction: no interactions give 1, and two give
            // 0.9025.
            var confidence = 1f
            repeat(interactionCount) {
                confidence *= INTERSECTION_CONFIDENCE_DROP_FACTOR
            }
            return confidence
        }

        companion object {
            const val INTERSECTION_CONFIDENCE_DROP_FACTOR = 0.95f
        }
    }

    /**
     * differences and overallDifference both go through computeDifference, which compares
     * day-by-day medians of the weighted readings with a baseline drawn from allHealths.
     */
    private class TrendChain(
        private val anchor: Log,
        private val allHealths: List<Health>,
        private val weightedHealths: List<WeightedHealth>,
        private val foodEffectFactory: FoodEffectFactory,
        private val timeframeMillis: Long,
    ) {

        val differences
            get(): Map<WellbeingMetricType, Float> {

            val resultMap = HashMap<WellbeingMetricType, Float>()

            // Only metric types found in readings inside the anchor window get an entry in the
            // map.
            val allMetricTypes = weightedHealths.map { health ->
                health.health.wellbeing.metrics.map { metric -> metric.type }
            }.flatten().distinct()

            allMetricTypes.forEach { metricsType ->
                resultMap[metricsType] =
                    computeDifference { health ->
                        health.logRatingFor(metricsType).let {
                            // Readings rated NONE for this metric contribute 0 instead of NONE's
                            // rating value.
                            if (it == LogRating.NONE) 0 else it.rating
                        }
                    }
            }

            return resultMap
        }

        fun overallDifference() =
            computeDifference { health -> health.medianRating() }


        /**
         * @param [moodMetric] dimension used to compute the difference
         * @return weighted difference of the daily ratings to the baseline
         */
        private fun computeDifference(moodMetric: (Health) -> Int): Float {
            // With zero or one reading there is nothing to compare, so the score is 0.
            if (weightedHealths.isEmpty() || weightedHealths.size == 1) return 0f
            // The value is truncated to whole days, so a 36-hour timeframe gives 1.
            val daysCount = TimeUnit.MILLISECONDS.toDays(timeframeMillis).toInt()

            val baseline = generateBaseline(moodMetric)

            // Log rating by day of anchor
            val ratingPerDay = weightedHealths
                .groupBy { Days.daysBetween(anchor.creationDateTime(), it.health.creationDateTime()).days }
                .mapValues { moodsForDay ->
                    val moodValuesForDay = moodsForDay.value.map { moodMetric(it.health) }
                    // median() of the day's integer ratings yields a Double, which the fill step
                    // converts to Float.
                    moodValuesForDay.median()
                }

            // The regression also needs at least two distinct day offsets.
            if (ratingPerDay.size < 2) return 0f

            // Fits rating against day offset so that days without readings can be estimated.
            val meanRegression = ratingPerDay.map { it.key to it.value }
                .simpleRegression()

            // Fill gaps with linear regression
            val filledRatingPerDay = ratingPerDay
                .let { logRatingPerDay ->
                    val filledLogRatingPerDay = HashMap<Int, Float>()
                    // Every day from 0 through daysCount gets a value, and offsets outside that
                    // span are not copied.
                    for (i in 0..daysCount) {
                        val hasInfo = logRatingPerDay.containsKey(i)
                        filledLogRatingPerDay[i] = if (hasInfo) {
                            logRatingPerDay[i]!!.toFloat()
                        } else {
                            // Predicted values are clamped to the AWFUL..GREAT rating range.
                            meanRegression.predict(i.toDouble())
                                .toFloat()
                                .coerceIn(minimumValue = LogRating.AWFUL.rating.toFloat(),
                                    maximumValue = LogRating.GREAT.rating.toFloat())
                        }
                    }
                    filledLogRatingPerDay
                }

            var normalisationFactor = 0
            // Sums 4·i for i from 1 to daysCount−1, which equals 2·daysCount·(daysCount−1). A
            // 4-day timeframe gives 24.
            for (i in 1 until daysCount) normalisationFactor += i * 4
            var result = 0f
            // Each day's gap to the baseline is weighted by daysCount − index, so day 0 counts
            // most and the last day not at all. For example, a 4-day timeframe with baseline 3 and
            // every day rated 4 gives (4+3+2+1+0)/24 ≈ 0.42.
            filledRatingPerDay.forEach { (index, value) ->
                result += (value - baseline) * (daysCount - index)
            }
            result /= normalisationFactor
            return result
        }

        private fun generateBaseline(moodMetric: (Health) -> Int): Float {
            val baselineHealths = allHealths.filter {
                // Keeps readings from 24 hours before the anchor up to the anchor's onset time
                // after it.
                anchor.utcCreationTime - it.utcCreationTime in
                        -foodEffectFactory.getEffectOnsetTime(anchor)..TimeUnit.HOURS.toMillis(24)
            }
            return baselineHealths.map { moodMetric(it) }.median().toFloat()
        }
    }
}
