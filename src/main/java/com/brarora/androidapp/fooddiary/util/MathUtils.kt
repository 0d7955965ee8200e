/*
 * Numeric helpers: two linear mappings from one range onto another, one of them rounded to a set
 * number of decimals, and conversion of a micros Long to a Double by dividing by one million.
 */
package com.brarora.androidapp.fooddiary.util

import kotlin.math.pow
import kotlin.math.roundToInt

fun Number.mapToRange(prevMin: Float, prevMax: Float, newMin: Float, newMax: Float): Float {
    return (this.toFloat() - prevMin) / (prevMax - prevMin) * (newMax - newMin) + newMin
}

fun Number.remap(fromA: Float, fromB: Float, toA: Float, toB: Float, decimalPrecision: Int = 2): Float {
    // Compute the range of A and B
    val deltaA = fromB - fromA
    val deltaB = toB - toA
    // Linear mapping from [fromA, fromB] onto [toA, toB]
    val scale = deltaB / deltaA
    val negA = -1 * fromA
    val offset = negA * scale + toA
    val remappedValue = this.toFloat() * scale + offset
    val roundingPower = 10.0.pow(decimalPrecision.toDouble()).toInt().toFloat()
    // Scales by 10^decimalPrecision, rounds to the nearest Int and scales back: 2.5 mapped from
    // [0,3] to [0,1] is 0.8333, times 100 is 83.33, rounds to 83 and returns 0.83.
    return (roundingPower * remappedValue).roundToInt() / roundingPower
}

fun Long.parseMicros(): Double {
    return this.toDouble() / 1_000_000
}

@JvmName("parseMicrosOf")
fun parseMicros(micros: Long): Double = micros.parseMicros()
