// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// QueryPurchasesParams names the product type (BillingClient.ProductType) whose purchases are asked for.
package com.android.billingclient.api

class QueryPurchasesParams private constructor(internal val productType: String) {

    class Builder internal constructor() {
        private var productType = ""

        fun setProductType(productType: String) = apply { this.productType = productType }

        fun build() = QueryPurchasesParams(productType)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
