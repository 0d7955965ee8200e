/*
 * Notification kinds, reported by name when a notification is shown.
 */
package com.brarora.androidapp.fooddiary.util.analytics

enum class NotificationType {
    DAILY,
    LOG_MOOD,
    NEW_PREDICTIONS
}
