// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// AcknowledgePurchaseResponseListener hears that a purchase was acknowledged.
package com.android.billingclient.api

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
