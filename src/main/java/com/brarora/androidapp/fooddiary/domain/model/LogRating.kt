/*
 * Five-point rating scale plus a hidden NONE entry, with companion factories that turn an int, a
 * float or double average, or a list of ratings into the nearest scale value.
 */
package com.brarora.androidapp.fooddiary.domain.model

import androidx.annotation.ColorRes
import androidx.annotation.StringRes

import com.brarora.androidapp.fooddiary.R

import kotlin.math.roundToInt

enum class LogRating(val rating: Int, @StringRes val nameRes: Int, @ColorRes val colorRes: Int, val visible: Boolean = true) {
    AWFUL(1, R.string.awful, R.color.very_bad),
    BAD(2, R.string.bad, R.color.bad),
    OKAY(3, R.string.okay, R.color.neutral),
    GOOD(4, R.string.good, R.color.good),
    GREAT(5, R.string.great, R.color.very_good),
    NONE(0, R.string.blank, R.color.transparent, false),
    ;

    companion object {
        // Where 1 is always bad and 5 is always good.
        fun from(rating: Int): LogRating {
            // Any value outside 1 to 5, including NONE's own 0, falls back to OKAY, so this never
            // returns NONE.
            return when (rating) {
                1 -> AWFUL
                2 -> BAD
                3 -> OKAY
                4 -> GOOD
                5 -> GREAT
                else -> OKAY
            }
        }

        /**
         * NaN becomes 0 and then OKAY; otherwise rounding picks the nearest level, e.g. 3.5f
         * rounds to 4 giving GOOD and 2.4f rounds to 2 giving BAD.
         */
        fun from(rating: Float) = from(rating.guardNaN().roundToInt())

        fun from(rating: Double) = from(rating.guardNaN().roundToInt())

        /**
         * An empty list averages to NaN, which ends as OKAY.
         */
        fun fromIntList(ratings: List<Int>) = from(ratings.average())

        /**
         * Hidden NONE entries are dropped before averaging, so [GREAT, NONE] gives 5 and GREAT
         * rather than 2.5, rounded to 3, and OKAY.
         */
        fun fromLogRatingList(ratings: List<LogRating>) = fromIntList(
            ratings
                .filter { it.visible }
                .map { it.rating },
        )

        /**
         * This vararg form keeps NONE entries, each counting as 0 in the average.
         */
        fun fromLogRatingList(vararg ratings: LogRating) = fromIntList(
            ratings
                .map { it.rating },
        )

        private fun Number.guardNaN(): Float {
            return when (toFloat().isNaN()) {
                true -> 0f
                false -> toFloat()
            }
        }
    }
}
