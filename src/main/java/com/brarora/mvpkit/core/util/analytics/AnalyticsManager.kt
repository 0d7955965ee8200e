package com.brarora.mvpkit.core.util.analytics

import com.brarora.mvpkit.core.presentation.base.BaseApplication
import java.io.Serializable

interface AnalyticsManager {
    fun logEvent(key: String, vararg params: Pair<String, Serializable>)

    companion object {
        // Each call builds a new manager on the application context.
        fun getDefault(): AnalyticsManager = FirebaseAnalyticsManager(BaseApplication.getAppContext())
    }
}
