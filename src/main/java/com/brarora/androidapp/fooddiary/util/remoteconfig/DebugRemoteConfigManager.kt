/*
 * Answers every config lookup from hard-coded values instead of remote ones. The tick counts and
 * the force-update version are constants, and any key not listed falls back to false, 0 or an
 * empty string.
 */
package com.brarora.androidapp.fooddiary.util.remoteconfig

import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication

/**
 * Remote config with fixed values instead of remote ones.
 */
class DebugRemoteConfigManager : RemoteConfigManager {

    override val ratingTickCount: Int = 15

    override val aggressiveBillingTickCount: Int = 500

    override val forceUpdateVersion = 113

    override fun getBoolean(key: String): Boolean {
        // Matching is by exact, case-sensitive key: only the eight keys below return true, and any
        // other key, including a misspelled one, returns false.
        return when (key) {
            "featureImagePaywall",
            "isDiaryTimelineEnabled",
            "saveQRScanFoods",
            "isFoodScanQRCodeActive",
            "isSmartLookEnabled",
            "useFeatureListOnboarding",
            "coreLoopSpotlightEnabled",
            "coreLoopSpotlightUnbroken" -> {
                true
            }

            else -> {
                false
            }
        }
    }

    override fun getInt(key: String): Int {
        // Only foodHistoryMinimumFoodCount has a value; for example,
        // getInt("foodHistoryMinimumFoodCount") gives 5 and any other key gives 0.
        return when (key) {
            "foodHistoryMinimumFoodCount" -> {
                5
            }

            else -> {
                (0)
            }
        }
    }

    override fun getString(key: String): String {
        return when (key) {
            "smartLookAPIKey" -> {
                "YOUR_SMARTLOOK_API_KEY"
            }

            "string_paywall_trial_subscribe" -> {
                // This text is read from the app's string resources at call time, so
                // BaseApplication must already be set up.
                BaseApplication.getString(R.string.paywall_free_trial_button)
            }

            "string_login_continue_as_guest" -> {
                BaseApplication.getString(R.string.continue_as_guest)
            }

            else -> {
                ""
            }
        }
    }
}
