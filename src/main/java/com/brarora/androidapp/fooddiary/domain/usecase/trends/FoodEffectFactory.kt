/*
 * Supplies per-log effect strength and timing. The trend code adds onset and duration to
 * millisecond timestamps.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.trends

import com.brarora.mvpkit.core.domain.model.Log

interface FoodEffectFactory {
    fun getEffectPotency(log: Log, millisAfterEating: Long): Float
    fun getEffectOnsetTime(log: Log): Long
    fun getEffectDuration(log: Log): Long
}
