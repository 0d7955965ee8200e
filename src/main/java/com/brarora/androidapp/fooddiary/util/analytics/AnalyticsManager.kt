/*
 * Defines the app's analytics contract: a generic logEvent that takes key and Serializable pairs,
 * plus a typed helper for each tracked action. The companion holds the event names and bundle keys
 * as constants, so every implementation reports under the same strings. A caller picks a helper,
 * and the implementation packs its arguments into a keyed payload under the matching EVENT_
 * constant. The companion's default builds the Firebase-backed implementation from
 * BaseApplication.appContext, so that context must be set before default is read.
 */
package com.brarora.androidapp.fooddiary.util.analytics

import com.brarora.androidapp.fooddiary.domain.model.UserData
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import java.io.Serializable

interface AnalyticsManager {
    // Core logEvent method
    fun logEvent(key: String, vararg params: Pair<String, Serializable>)

    // High-level helper methods
    fun logAppOpen(source: EntryPoint, userData: UserData)

    /**
     * Extra args are sent after the screen name, so an arg keyed like a fixed parameter can
     * collide with it.
     */
    fun logScreenNavigation(screen: Screen, vararg args: Pair<String, Any>)

    fun logButtonTap(screen: Screen, button: String, vararg args: Pair<String, Any>)

    /**
     * The counts arrive already as strings and source may be null, so implementations must handle
     * a missing source.
     */
    fun logPurchaseMade(
        type: PurchaseType,
        source: String?,
        billingTriggerCount: String,
        appOpenCount: String,
        userData: UserData
    )

    fun logStoryOpened(storyTitle: String)

    fun logStoryShared(storyTitle: String)

    fun logBillingRequested(source: String)

    fun logFoodAdded()

    fun logFoodAddedFromNotification()

    fun logFoodEdit()

    fun logMoodAdded()

    fun logMoodEdit()

    fun logNotificationShown(type: NotificationType)

    fun logLoyaltySurveyShown(openCount: String, isPro: Boolean)

    companion object {
        // Event keys
        const val EVENT_APP_OPEN          = "appOpen"
        const val EVENT_SCREEN_NAVIGATION = "screenNavigation"
        const val EVENT_BUTTON_TAP        = "buttonTap"
        const val EVENT_PURCHASE_MADE     = "purchaseMade"
        const val EVENT_STORY_OPENED      = "storyOpened"
        const val EVENT_STORY_SHARED      = "storyShared"
        const val EVENT_BILLING_REQUESTED = "billingRequested"
        const val EVENT_FOOD_ADDED        = "foodAdded"
        const val EVENT_FOOD_ADDED_FROM_NOTIFICATION = "foodAddedFromNotification"
        const val EVENT_FOOD_EDIT         = "foodEdit"
        const val EVENT_MOOD_ADDED        = "moodAdded"
        const val EVENT_MOOD_EDIT         = "moodEdit"
        const val EVENT_NOTIFICATION_SHOWN = "notificationShown"
        const val EVENT_LOYALTY_SURVEY_SHOWN = "loyaltySurveyShown"

        // Parameter keys
        const val KEY_SOURCE                   = "source"
        const val KEY_SCREEN                   = "screen"
        const val KEY_BUTTON                   = "button"
        const val KEY_PURCHASE_TYPE            = "purchaseType"
        const val KEY_BILLING_TRIGGER_COUNT    = "billingTriggerCount"
        const val KEY_OPEN_COUNT               = "openCount"
        const val KEY_USER_DATA                = "userData"
        const val KEY_IS_PRO                 = "isPro"
        const val KEY_TITLE                    = "title"

        // This is a getter, not a stored value, so each read constructs a new
        // FirebaseAnalyticsManager.
        val default: AnalyticsManager
            get() = FirebaseAnalyticsManager(BaseApplication.appContext)

        // JvmName is needed because the default property already compiles to a getDefault()
        // accessor for Java, and a function with the same JVM signature would clash; Java callers
        // see this as createDefault().
        @JvmName("createDefault")
        fun getDefault(): AnalyticsManager = default
    }
}
