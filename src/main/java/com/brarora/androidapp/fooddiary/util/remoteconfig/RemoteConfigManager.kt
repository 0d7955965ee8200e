/*
 * Declares fixed config values and typed key lookups, plus a companion that reads A/B test flags
 * from a new Firebase-backed manager.
 */
package com.brarora.androidapp.fooddiary.util.remoteconfig

import com.brarora.mvpkit.core.presentation.base.BaseApplication

interface RemoteConfigManager {

    val ratingTickCount: Int

    val aggressiveBillingTickCount: Int

    val forceUpdateVersion: Int

    fun getBoolean(key: String): Boolean

    fun getInt(key: String): Int

    fun getString(key: String): String

    companion object {

        fun ABTest(key: String) = ABTest(key) { it }

        fun <T> ABTest(
            key: String,
            block: (Boolean) -> T,
        ): T {
            // Always reads through the Firebase-backed default, even in a debug build.
            val isTreatment = RemoteConfigManager.default.getBoolean(key)
            return block(isTreatment)
        }

        /**
         * Builds a new instance on each access, holding only the app context.
         */
        val default: RemoteConfigManager
            get() = DefaultRemoteConfigManager(BaseApplication.appContext)
        @JvmName("defaultManager") fun getDefault() = default
    }
}
