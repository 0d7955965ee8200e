package com.brarora.androidapp.fooddiary.cache

/**
 * Paths of the user's own food photos by normalised food name; a food without a photo may map
 * to null.
 */
object PhotoPathCache : LocalMapCache<String?>("photoPathCache", String::class.java)
