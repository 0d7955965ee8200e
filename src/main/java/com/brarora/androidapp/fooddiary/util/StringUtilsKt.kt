/*
 * Capitalizes space-separated words and builds integer range labels, one by integer division and
 * one by doubling a base.
 */
@file:JvmName("StringUtilsKt")

package com.brarora.androidapp.fooddiary.util

import java.util.Locale

fun String.capitalizeWords(): String = split(" ").joinToString(" ") { w ->
    w.replaceFirstChar {
        if (it.isLowerCase()) it.titlecase(Locale.getDefault()) else it.toString()
    }
}

/**
 * The quotient is the lower bound and quotient plus divisor the upper, so 25 with divisor 10 gives
 * "2 - 12".
 */
fun Int.toGroupedQuantityString(divisor: Int): String {
    return "${(this / divisor)} - ${(this / divisor) + divisor}"
}

/**
 * Doubles the base until it is at least the value, so 5 with base 1 gives "8 .. 16".
 */
fun Int.toSquaredGroupCount(base: Int = 1): String {
    var currentBase = base
    while (this > currentBase) {
        currentBase *= 2
    }
    return "$currentBase .. ${currentBase * 2}"
}
