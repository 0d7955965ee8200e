package com.brarora.androidapp.fooddiary.cache

import android.content.Context
import com.brarora.androidapp.fooddiary.presentation.diary.foodadapter.MealSectionAdapter.DisplayType
import com.brarora.mvpkit.core.presentation.base.BaseApplication

/**
 * How the day's foods are shown (list or icons). Every instance shares one stored choice, which
 * starts as LIST.
 */
class FoodDisplayTypeCache {

    private val prefs
        get() = BaseApplication.getAppContext().getSharedPreferences("foodDisplayTypeCache", Context.MODE_PRIVATE)

    fun get(): DisplayType = DisplayType.valueOf(prefs.getString(KEY, null) ?: DisplayType.LIST.name)

    fun set(displayType: DisplayType) {
        prefs.edit().putString(KEY, displayType.name).apply()
    }

    private companion object {
        const val KEY = "displayType"
    }
}
