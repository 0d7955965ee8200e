// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// PurchasesResponseListener receives the purchases the user owns.
package com.android.billingclient.api

fun interface PurchasesResponseListener {
    fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}
