// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// BillingClientStateListener hears when the connection to the local store is set up or lost.
package com.android.billingclient.api

interface BillingClientStateListener {
    fun onBillingSetupFinished(result: BillingResult)
    fun onBillingServiceDisconnected()
}
