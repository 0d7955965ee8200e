// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// ProductDetails describes a product of the local catalogue: a subscription with its offers and
// their pricing phases, or a one-time product with its price.
package com.android.billingclient.api

class ProductDetails internal constructor(
    internal val productId: String,
    val productType: String,
    val subscriptionOfferDetails: List<SubscriptionOfferDetails>?,
    val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?
) {

    class SubscriptionOfferDetails internal constructor(val offerToken: String, val pricingPhases: PricingPhases)

    class PricingPhases internal constructor(val pricingPhaseList: List<PricingPhase>)

    /**
     * billingPeriod is an ISO 8601 period such as P1M.
     */
    class PricingPhase internal constructor(
        val billingPeriod: String,
        val formattedPrice: String,
        val priceAmountMicros: Long,
        val priceCurrencyCode: String
    )

    class OneTimePurchaseOfferDetails internal constructor(val formattedPrice: String)
}
