// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// QueryProductDetailsParams lists the products (id and type) whose details are asked for.
package com.android.billingclient.api

class QueryProductDetailsParams private constructor(internal val productList: List<Product>) {

    class Product private constructor(internal val productId: String, internal val productType: String) {

        class Builder internal constructor() {
            private var productId = ""
            private var productType = ""

            fun setProductId(productId: String) = apply { this.productId = productId }

            fun setProductType(productType: String) = apply { this.productType = productType }

            fun build() = Product(productId, productType)
        }

        companion object {
            @JvmStatic
            fun newBuilder() = Builder()
        }
    }

    class Builder internal constructor() {
        private var productList: List<Product> = emptyList()

        fun setProductList(productList: List<Product>) = apply { this.productList = productList }

        fun build() = QueryProductDetailsParams(productList)
    }

    companion object {
        @JvmStatic
        fun newBuilder() = Builder()
    }
}
