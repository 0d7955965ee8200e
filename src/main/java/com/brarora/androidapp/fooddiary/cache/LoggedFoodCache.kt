package com.brarora.androidapp.fooddiary.cache

/**
 * Logged foods by capitalized name, with the time each was logged (epoch millis).
 */
object LoggedFoodCache : LocalMapCache<Long>("loggedFoodCache", Long::class.javaObjectType)
