// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// BillingResult carries the response code of a billing call.
package com.android.billingclient.api

class BillingResult internal constructor(val responseCode: Int)
