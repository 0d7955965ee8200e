// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// ProductDetailsResponseListener receives the details of the products asked for.
package com.android.billingclient.api

fun interface ProductDetailsResponseListener {
    fun onProductDetailsResponse(billingResult: BillingResult, productDetailsList: List<ProductDetails>)
}
