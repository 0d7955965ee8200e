/*
 * Tags a store product id as a one-time purchase or a subscription.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall

sealed class StoreProduct(val productId: String) {
    class OneTimePurchase(productId: String) : StoreProduct(productId)
    class Subscription(productId: String) : StoreProduct(productId)
}
