/*
 * Sends each analytics event to Firebase Analytics by packing its arguments into a Bundle under
 * the shared AnalyticsManager keys. Enum arguments go in by name and UserData by its toString.
 * Booleans and free-form args are converted to strings, while the generic logEvent stores values
 * with putSerializable. Events with no details pass a null bundle instead. Each wrapper fetches
 * the Firebase instance once from the given context, and every method uses it.
 */
package com.brarora.androidapp.fooddiary.util.analytics

import android.content.Context
import android.os.Bundle
import com.brarora.androidapp.fooddiary.domain.model.UserData
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.Serializable

class FirebaseAnalyticsManager(context: Context) : AnalyticsManager {
    /**
     * Firebase returns a shared instance here, so several wrappers report to the same place.
     */
    private val analytics = FirebaseAnalytics.getInstance(context)

    override fun logEvent(key: String, vararg params: Pair<String, Serializable>) {
        analytics.logEvent(key, Bundle().apply {
            // Pairs are written in order, so a repeated key keeps the later value.
            params.forEach { putSerializable(it.first, it.second) }
        })
    }

    override fun logAppOpen(source: EntryPoint, userData: UserData) {
        analytics.logEvent(
            AnalyticsManager.EVENT_APP_OPEN,
            Bundle().apply {
                putString(AnalyticsManager.KEY_SOURCE, source.name)
                // The whole UserData is flattened through toString, so the reported text follows
                // whatever that type's toString produces.
                putString(AnalyticsManager.KEY_USER_DATA, userData.toString())
            }
        )
    }

    override fun logScreenNavigation(screen: Screen, vararg args: Pair<String, Any>) {
        analytics.logEvent(
            AnalyticsManager.EVENT_SCREEN_NAVIGATION,
            Bundle().apply {
                putString(AnalyticsManager.KEY_SCREEN, screen.name)
                // Every value is stringified, so 3 becomes "3"; an arg named "screen" would
                // overwrite the screen name written just above.
                args.forEach { putString(it.first, it.second.toString()) }
            }
        )
    }

    override fun logButtonTap(screen: Screen, button: String, vararg args: Pair<String, Any>) {
        analytics.logEvent(
            AnalyticsManager.EVENT_BUTTON_TAP,
            Bundle().apply {
                putString(AnalyticsManager.KEY_SCREEN, screen.name)
                putString(AnalyticsManager.KEY_BUTTON, button)
                args.forEach { putString(it.first, it.second.toString()) }
            }
        )
    }

    override fun logPurchaseMade(
        type: PurchaseType,
        source: String?,
        billingTriggerCount: String,
        appOpenCount: String,
        userData: UserData,
    ) {
        analytics.logEvent(
            AnalyticsManager.EVENT_PURCHASE_MADE,
            Bundle().apply {
                putString(AnalyticsManager.KEY_PURCHASE_TYPE, type.name)
                // A null source is sent as an empty string rather than omitted.
                putString(AnalyticsManager.KEY_SOURCE, source.orEmpty())
                putString(AnalyticsManager.KEY_BILLING_TRIGGER_COUNT, billingTriggerCount)
                putString(AnalyticsManager.KEY_OPEN_COUNT, appOpenCount)
                putString(AnalyticsManager.KEY_USER_DATA, userData.toString())
            }
        )
    }

    override fun logStoryOpened(storyTitle: String) {
        analytics.logEvent(
            AnalyticsManager.EVENT_STORY_OPENED,
            Bundle().apply { putString(AnalyticsManager.KEY_TITLE, storyTitle) }
        )
    }

    override fun logStoryShared(storyTitle: String) {
        analytics.logEvent(
            AnalyticsManager.EVENT_STORY_SHARED,
            Bundle().apply { putString(AnalyticsManager.KEY_TITLE, storyTitle) }
        )
    }

    override fun logBillingRequested(source: String) {
        analytics.logEvent(
            AnalyticsManager.EVENT_BILLING_REQUESTED,
            Bundle().apply { putString(AnalyticsManager.KEY_SOURCE, source) }
        )
    }

    override fun logFoodAdded() {
        // The null bundle means this event carries no parameters.
        analytics.logEvent(AnalyticsManager.EVENT_FOOD_ADDED, null)
    }

    override fun logFoodAddedFromNotification() {
        analytics.logEvent(AnalyticsManager.EVENT_FOOD_ADDED_FROM_NOTIFICATION, null)
    }

    override fun logFoodEdit() {
        analytics.logEvent(AnalyticsManager.EVENT_FOOD_EDIT, null)
    }

    override fun logMoodAdded() {
        analytics.logEvent(AnalyticsManager.EVENT_MOOD_ADDED, null)
    }

    override fun logMoodEdit() {
        analytics.logEvent(AnalyticsManager.EVENT_MOOD_EDIT, null)
    }

    override fun logNotificationShown(type: NotificationType) {
        analytics.logEvent(
            AnalyticsManager.EVENT_NOTIFICATION_SHOWN,
            Bundle().apply { putString(AnalyticsManager.EVENT_NOTIFICATION_SHOWN, type.name) }
        )
    }

    override fun logLoyaltySurveyShown(
        openCount: String,
        isPro: Boolean,
    ) {
        analytics.logEvent(
            AnalyticsManager.EVENT_LOYALTY_SURVEY_SHOWN,
            Bundle().apply {
                putString(AnalyticsManager.KEY_OPEN_COUNT, openCount)
                // The boolean is stored as the text "true" or "false".
                putString(AnalyticsManager.KEY_IS_PRO, isPro.toString())
            }
        )
    }
}
