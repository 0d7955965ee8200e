/*
 * Sends named events to Firebase Analytics, packing each key-value pair into a Bundle as a
 * Serializable; each manager looks up the Firebase instance once.
 */
package com.brarora.mvpkit.core.util.analytics

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.Serializable

class FirebaseAnalyticsManager(context: Context) : AnalyticsManager {
    private val analytics = FirebaseAnalytics.getInstance(context)

    override fun logEvent(key: String, vararg params: Pair<String, Serializable>) {
        analytics.logEvent(key, Bundle().apply {
            params.forEach { putSerializable(it.first, it.second) }
        })
    }
}
