package com.brarora.androidapp.fooddiary.cache

/**
 * Foods by normalised name, with the last time each was added from the history or created
 * (epoch millis); the history lists the most recent first.
 */
object FoodHistoryCache : LocalMapCache<Long>("foodHistoryCache", Long::class.javaObjectType)
