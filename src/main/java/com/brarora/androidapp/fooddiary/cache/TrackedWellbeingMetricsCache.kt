package com.brarora.androidapp.fooddiary.cache

import android.content.Context
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetricType
import com.brarora.mvpkit.core.presentation.base.BaseApplication

/**
 * The wellbeing metrics the user chose to track, in the chosen order; empty until first set.
 */
object TrackedWellbeingMetricsCache {

    private const val KEY = "selection"

    private val prefs
        get() = BaseApplication.getAppContext().getSharedPreferences("trackedWellbeingMetricsCache", Context.MODE_PRIVATE)

    fun getSelection(): List<WellbeingMetricType> =
        prefs.getString(KEY, null)
            ?.split(",")
            ?.filter { it.isNotEmpty() }
            ?.map { WellbeingMetricType.valueOf(it) }
            ?: emptyList()

    fun setSelection(selection: List<WellbeingMetricType>) {
        prefs.edit().putString(KEY, selection.joinToString(",") { it.name }).apply()
    }

    /**
     * Callers use both forms, the property and the two functions, so the property's JVM accessors
     * are renamed to keep them apart.
     */
    var selection: List<WellbeingMetricType>
        @JvmName("readSelection") get() = getSelection()
        @JvmName("writeSelection") set(value) = setSelection(value)
}
