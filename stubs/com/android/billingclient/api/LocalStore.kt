// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// LocalStore is the store the BillingClient stand-in talks to: a small catalogue of the app's
// products and the purchases the user owns in this process: none, unless test code adds some.
package com.android.billingclient.api

import java.lang.ref.WeakReference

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

    /** The purchases the user owns: empty unless test code fills it (guarded by this object). */
    val owned = ArrayList<Purchase>()
    private val connectedClients = ArrayList<WeakReference<BillingClient>>()

    @Synchronized
    fun connect(client: BillingClient) {
        connectedClients.add(WeakReference(client))
    }

    @Synchronized
    fun disconnect(client: BillingClient) {
        connectedClients.removeAll { it.get() == null || it.get() === client }
    }

    /** The purchases listeners of the clients connected now, which hear of new purchases. */
    @Synchronized
    fun purchasesListeners(): List<PurchasesUpdatedListener> = connectedClients.mapNotNull { it.get()?.purchasesUpdatedListener }

    @Synchronized
    fun purchases(productType: String): List<Purchase> =
        owned.filter { catalogue[it.products.single()]?.productType == productType }

    @Synchronized
    fun acknowledge(token: String) {
        owned.replaceAll { if (it.purchaseToken == token) Purchase(it.products, it.purchaseState, true, token) else it }
    }
}
