package com.brarora.androidapp.fooddiary.cache

import android.content.Context
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

/**
 * A map from names to values, held in memory and, on saveLocal, kept as JSON in its own shared
 * preferences file, so it outlives the process. Puts and the load/save calls are synchronized, as
 * the caches are filled from background threads.
 */
open class LocalMapCache<V>(private val fileName: String, valueClass: Class<*>) : HashMap<String, V>() {

    private val mapType = mapper.typeFactory.constructMapType(HashMap::class.java, String::class.java, valueClass)

    private val prefs
        get() = BaseApplication.getAppContext().getSharedPreferences(fileName, Context.MODE_PRIVATE)

    @Synchronized
    override fun put(key: String, value: V): V? = super.put(key, value)

    /**
     * Replaces the entries in memory with the saved ones and returns this cache, or null (leaving
     * memory as it is) when nothing was saved yet.
     */
    @Synchronized
    fun loadLocal(): Map<String, V>? {
        val json = prefs.getString(KEY, null) ?: return null
        val saved: Map<String, V> = mapper.readValue(json, mapType)
        clear()
        putAll(saved)
        return this
    }

    @Synchronized
    fun saveLocal() {
        prefs.edit().putString(KEY, mapper.writeValueAsString(HashMap(this))).apply()
    }

    /**
     * Empties both the memory and the saved copy.
     */
    @Synchronized
    fun clearLocal() {
        clear()
        prefs.edit().remove(KEY).apply()
    }

    private companion object {
        const val KEY = "entries"

        val mapper: ObjectMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
    }
}
