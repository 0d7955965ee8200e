// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// LocalStore is the store the BillingClient stand-in talks to: a small catalogue of the app's
// products and the purchases the user owns in this process. Nothing is owned unless a test
// makes a purchase through BillingClient.makeTestPurchase.
package com.android.billingclient.api

import java.lang.ref.WeakReference
import java.util.UUID

internal object LocalStore {

    private fun subscription(productId: String, billingPeriod: String, formattedPrice: String, micros: Long) =
        ProductDetails(
            productId,
            BillingClient.ProductType.SUBS,
            listOf(
                ProductDetails.SubscriptionOfferDetails(
                    "$productId-offer",
                    ProductDetails.PricingPhases(listOf(ProductDetails.PricingPhase(billingPeriod, formattedPrice, micros, "USD")))
                )
            ),
            null
        )

    private fun oneTime(productId: String, formattedPrice: String) =
        ProductDetails(productId, BillingClient.ProductType.INAPP, null, ProductDetails.OneTimePurchaseOfferDetails(formattedPrice))

    val catalogue: Map<String, ProductDetails> = listOf(
        subscription("food_diary_subscription", "P1M", "$3.99", 3_990_000),
        subscription("food_diary_subscription_year", "P1Y", "$29.99", 29_990_000),
        subscription("food_diary_subscription_year_trial", "P1Y", "$29.99", 29_990_000),
        oneTime("food_diary_premium", "$59.99")
    ).associateBy { it.productId }

    private class OwnedPurchase(val productId: String, val token: String, var acknowledged: Boolean)

    private val owned = ArrayList<OwnedPurchase>()
    private val connectedClients = ArrayList<WeakReference<BillingClient>>()

    @Synchronized
    fun connect(client: BillingClient) {
        connectedClients.add(WeakReference(client))
    }

    @Synchronized
    fun disconnect(client: BillingClient) {
        connectedClients.removeAll { it.get() == null || it.get() === client }
    }

    @Synchronized
    fun connectedClients(): List<BillingClient> = connectedClients.mapNotNull { it.get() }

    @Synchronized
    fun purchases(productType: String): List<Purchase> =
        owned.filter { catalogue[it.productId]?.productType == productType }.map { it.toPurchase() }

    @Synchronized
    fun buy(productId: String): Purchase {
        require(catalogue.containsKey(productId)) { "Unknown product $productId" }
        return OwnedPurchase(productId, UUID.randomUUID().toString(), false).also { owned.add(it) }.toPurchase()
    }

    @Synchronized
    fun acknowledge(token: String) {
        owned.filter { it.token == token }.forEach { it.acknowledged = true }
    }

    @Synchronized
    fun clear() {
        owned.clear()
    }

    private fun OwnedPurchase.toPurchase() = Purchase(listOf(productId), Purchase.PurchaseState.PURCHASED, acknowledged, token)
}
