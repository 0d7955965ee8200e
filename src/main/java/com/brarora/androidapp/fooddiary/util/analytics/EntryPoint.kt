/*
 * Launch sources; their name strings are sent as the source parameter of the app-open event.
 */
package com.brarora.androidapp.fooddiary.util.analytics

enum class EntryPoint {
    STORY_NOTIFICATION,
    NORMAL_OPEN,
    LOG_MOOD_NOTIFICATION,
    PREMIUM_TRIAL_NOTIFICATION,
    SHARED_STORY,
    DAILY_NOTIFICATION,
    QUICK_ADD_FOOD,
    NEW_PREDICTIONS_NOTIFICATION
}
