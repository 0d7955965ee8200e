package com.brarora.mvpkit.core.util.remoteconfig

import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Typed access to the app's remote config values.
 */
interface RemoteConfigManager {

    fun getInt(key: String): Int

    fun getString(key: String): String

    companion object {

        @JvmStatic
        fun getDefault(): RemoteConfigManager = FirebaseRemoteConfigManager()
    }
}

/**
 * Reads every value from the Firebase singleton, so values follow the latest activated config.
 */
class FirebaseRemoteConfigManager : RemoteConfigManager {

    override fun getInt(key: String): Int = FirebaseRemoteConfig.getInstance().getLong(key).toInt()

    override fun getString(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)
}
