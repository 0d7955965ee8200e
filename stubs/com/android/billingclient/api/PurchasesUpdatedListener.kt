// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// PurchasesUpdatedListener hears how a purchase flow ended: OK with the new purchases, or another
// code (USER_CANCELED) with none.
package com.android.billingclient.api

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}
