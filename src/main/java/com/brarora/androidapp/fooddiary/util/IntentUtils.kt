/*
 * Copies an Intent's extras into a new HashMap, keeping only non-null Serializable values; without
 * an extras bundle it returns an empty map.
 */
package com.brarora.androidapp.fooddiary.util

import android.content.Intent
import java.io.Serializable

fun Intent.extrasToMap(): HashMap<String, Serializable> {
    val extras = extras?.keySet()
        ?.map {
            it to extras!!.get(it) as? Serializable
        }
        ?.toMap() ?: emptyMap()

    val map: HashMap<String, Serializable> = HashMap()
    map.putAll(extras.mapNotNull { it.value?.let { value -> it.key to value } })
    return map
}
