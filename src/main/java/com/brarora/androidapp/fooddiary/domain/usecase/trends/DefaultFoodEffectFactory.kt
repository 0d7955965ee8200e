package com.brarora.androidapp.fooddiary.domain.usecase.trends

import com.brarora.mvpkit.core.domain.model.Log
import java.util.concurrent.TimeUnit

/**
 * Defines how logs affect healths with regards to an effect factor on all metrics.
 */
class DefaultFoodEffectFactory : FoodEffectFactory {

    /**
     * @return effect on [Health] in [0, 1], where 1 represents a big and 0 no impact
     */
    override fun getEffectPotency(log: Log, millisAfterEating: Long): Float {
        var potency = 0.1f
        // Within the first two hours after eating, potency stays at 0.1.
        val isOnset = millisAfterEating in 0L..getEffectOnsetTime(log)
        if (!isOnset) {
            val daysAfterEating = TimeUnit.MILLISECONDS.toDays(millisAfterEating)
            // The first matching branch wins. Days 0-3 give 1, days 4-5 give 0.4, days 6-7 keep
            // 0.1, and anything else gives 0.
            potency = when {
                (daysAfterEating in 0L until 4L) -> 1f
                (daysAfterEating in 3L until 6L) -> 0.4f
                (daysAfterEating in 5L..7L) -> potency
                else -> 0.0f
            }
        }
        return potency
    }

    override fun getEffectOnsetTime(log: Log): Long {
        // Fixed at two hours for every log.
        return TimeUnit.MINUTES.toMillis(120)
    }

    /**
     * @return timeframe in milliseconds in which effect is measurable
     */
    override fun getEffectDuration(log: Log): Long {
        return TimeUnit.DAYS.toMillis(4)
    }
}
