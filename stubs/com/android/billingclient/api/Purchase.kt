// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// Purchase is a product the user owns in the local store.
package com.android.billingclient.api

class Purchase internal constructor(
    val products: List<String>,
    val purchaseState: Int,
    val isAcknowledged: Boolean,
    val purchaseToken: String
) {
    object PurchaseState {
        const val PURCHASED = 1
    }
}
