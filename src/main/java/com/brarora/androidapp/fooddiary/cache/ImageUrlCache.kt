package com.brarora.androidapp.fooddiary.cache

/**
 * Image URLs of the food and ingredient templates by normalised name.
 */
object ImageUrlCache : LocalMapCache<String>("imageUrlCache", String::class.java)
