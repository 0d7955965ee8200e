package com.brarora.androidapp.fooddiary.util.remoteconfig

import android.content.Context
import com.brarora.androidapp.fooddiary.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * Firebase Wrapper for accessing Firebase RemoteConfig
 *
 * @property context used to resolve the rating tick count key
 */
class DefaultRemoteConfigManager(
    private val context: Context,
) : RemoteConfigManager {

    /**
     * This will load the value from remote config to get the current amount of rating ticks as defined.
     */
    override val ratingTickCount: Int
        get() =
            FirebaseRemoteConfig.getInstance()
                .getLong(context.getString(R.string.remote_config_rating_tick_count)).toInt()

    /**
     * This will load the value from remote config to get the current amount of billing ticks as defined.
     */
    override val aggressiveBillingTickCount: Int
        get() =
            FirebaseRemoteConfig.getInstance()
                .getLong("aggressive_billing_repeat_count")
                .toInt()

    /**
     * This will load the force update version from remote config.
     */
    override val forceUpdateVersion: Int
        get() =
            FirebaseRemoteConfig.getInstance()
                .getLong("force_update_version")
                .toInt()

    /**
     * Each call reads the Firebase singleton again, so values follow the latest activated config.
     * Nothing is cached in this class.
     */
    override fun getBoolean(key: String): Boolean =
        FirebaseRemoteConfig.getInstance().getBoolean(key)

    /**
     * The Long is narrowed with toInt, so values outside the Int range wrap: 2147483648 becomes
     * -2147483648.
     */
    override fun getInt(key: String): Int = FirebaseRemoteConfig.getInstance().getLong(key).toInt()

    /**
     * Firebase returns its static defaults for keys it has no value for: "", false or 0.
     */
    override fun getString(key: String): String = FirebaseRemoteConfig.getInstance().getString(key)
}
