// Stand-in for Google Play Billing (com.android.billingclient.api): the store service can't be had here.
// BillingClient talks to LocalStore: the connection is set up at once, product details come
// from the local catalogue, the user owns what the store holds (nothing: unpaid), and a billing
// flow ends as cancelled by the user. Answers are delivered on the main thread.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(internal val purchasesUpdatedListener: PurchasesUpdatedListener?) {

    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object ProductType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    private val mainHandler = Handler(Looper.getMainLooper())

    fun startConnection(listener: BillingClientStateListener) {
        LocalStore.connect(this)
        mainHandler.post { listener.onBillingSetupFinished(BillingResult(BillingResponseCode.OK)) }
    }

    fun endConnection() {
        LocalStore.disconnect(this)
    }

    /**
     * Gives the catalogue's details of the asked products, in the asked order; unknown ids and
     * ids of another type are left out.
     */
    fun queryProductDetailsAsync(params: QueryProductDetailsParams, listener: ProductDetailsResponseListener) {
        val details = params.productList.mapNotNull { product ->
            LocalStore.catalogue[product.productId]?.takeIf { it.productType == product.productType }
        }
        mainHandler.post { listener.onProductDetailsResponse(BillingResult(BillingResponseCode.OK), details) }
    }

    fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
        val purchases = LocalStore.purchases(params.productType)
        mainHandler.post { listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), purchases) }
    }

    /**
     * The flow opens no store screen: it ends at once as cancelled by the user.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        mainHandler.post { purchasesUpdatedListener?.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        return BillingResult(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        LocalStore.acknowledge(params.purchaseToken)
        mainHandler.post { listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK)) }
    }

    class Builder internal constructor(context: Context) {
        private var listener: PurchasesUpdatedListener? = null

        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }

        fun enablePendingPurchases() = this

        fun build() = BillingClient(listener)
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder(context)
    }
}
