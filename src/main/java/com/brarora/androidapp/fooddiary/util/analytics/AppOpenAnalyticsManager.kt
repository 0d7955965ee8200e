/*
 * Records an app launch. It bumps the persisted open counter, classifies the launching Intent into
 * an EntryPoint from its string extras, and reports that with the current user data through the
 * injected AnalyticsManager.
 */
package com.brarora.androidapp.fooddiary.util.analytics

import android.content.Intent
import com.brarora.androidapp.fooddiary.domain.usecase.user.GetUserDataUseCase
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager

class AppOpenAnalyticsManager(
    private val analyticsManager: AnalyticsManager,
    private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager(),
    private val getUserDataUseCase: GetUserDataUseCase = GetUserDataUseCase(),
) {
    fun logAppOpen(intent: Intent) {
        // The counter is incremented before classification, even when the intent matches no known
        // source.
        sharedPrefsManager.analytics.incrementAppOpenCount()

        // Checks run top to bottom and the first match wins: an intent with type=shared_story and
        // source=source_daily_notification yields SHARED_STORY, and an intent with neither extra
        // set yields NORMAL_OPEN.
        val source = when {
            intent.getStringExtra("type") == "shared_story" -> EntryPoint.SHARED_STORY
            intent.getStringExtra("type") == "new_story_notification" -> EntryPoint.STORY_NOTIFICATION
            intent.getStringExtra("source") == "source_daily_notification"
                    -> EntryPoint.DAILY_NOTIFICATION
            intent.getStringExtra("source") == "source_add_mood_notification"
                    -> EntryPoint.LOG_MOOD_NOTIFICATION
            intent.getStringExtra("source") == "source_premium_notification"
                    -> EntryPoint.PREMIUM_TRIAL_NOTIFICATION
            else -> EntryPoint.NORMAL_OPEN
        }

        analyticsManager.logAppOpen(source, getUserDataUseCase.invoke())
    }
}
