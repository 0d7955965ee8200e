/*
 * Purchase kinds, reported by name in the purchase event's bundle.
 */
package com.brarora.androidapp.fooddiary.util.analytics

enum class PurchaseType {
    SUBSCRIPTION_MONTH,
    SUBSCRIPTION_MONTH_TRIAL,
    SUBSCRIPTION_YEAR,
    SUBSCRIPTION_YEAR_TRIAL,
    ONE_TIME_PAYMENT
}
