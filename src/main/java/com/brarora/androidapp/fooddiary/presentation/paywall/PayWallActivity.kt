/*
 * Connects to Google Play Billing, writes subscription and lifetime entitlement flags into shared
 * preferences, and runs purchase flows for subclasses that show a paywall. setup builds the client
 * and connects. After a successful connection, subscriptions and then in-app purchases are
 * queried, onPurchasesRestored runs, and then onBillingInitialised runs on the UI thread.
 * Subclasses fetch product details to show prices and call purchase to start a flow. Finished
 * purchases arrive through the purchases listener, where they set flags, are logged, are
 * acknowledged, and close the activity. billingClient is lateinit, so it must be built by setup
 * before any billing call.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.AcknowledgePurchaseResponseListener
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.brarora.androidapp.fooddiary.domain.usecase.user.GetUserDataUseCase
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.toGroupedQuantityString
import com.brarora.androidapp.fooddiary.util.toSquaredGroupCount
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.analytics.PurchaseType
import com.google.firebase.messaging.FirebaseMessaging

abstract class PayWallActivity(layoutRes: Int) : MoodBitesActivity(layoutRes) {

    /**
     * Stays null unless setPurchaseSource is called; the value is passed unchanged to the purchase
     * analytics event.
     */
    private var source: String? = null
    private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager()
    private val analyticsManager: AnalyticsManager = AnalyticsManager.getDefault()
    private val userDataUseCase: GetUserDataUseCase = GetUserDataUseCase()

    /**
     * An OK response with a list sends each purchase to handlePurchase on the UI thread. Any other
     * response code, or a null list, goes to onPurchaseError instead.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, list ->

        if (
            billingResult.responseCode == BillingClient.BillingResponseCode.OK &&
            list != null
        ) list.forEach { purchase -> runOnUiThread { handlePurchase(purchase) } }
        else
            onPurchaseError()
    }

    /**
     * Runs on the UI thread after both restore queries finish. By default it closes the paywall
     * when PayWallUtils.isPro() returns true.
     */
    open fun onPurchasesRestored() {
        if (PayWallUtils.isPro()) finish()
    }

    /**
     * Called once, after the connection succeeds and restore finishes, so overrides can query
     * product details on a connected client.
     */
    open fun onBillingInitialised(billingClient: BillingClient) {}
    open fun onPurchaseMade(productId: String) {
        finish()
    }

    fun setPurchaseSource(source: String) {
        this.source = source
    }

    lateinit var billingClient: BillingClient
    /**
     * Becomes true only inside the restore callback after a successful setup. It stops
     * connectToGooglePlay from starting another connection.
     */
    var initialised = false

    override fun setup() {
        // google play billing stuff
        billingClient = BillingClient
            .newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
        connectToGooglePlay()
    }

    private fun connectToGooglePlay() {
        // Once initialised is true, a later service disconnect does not start a new connection.
        if (initialised) return
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                // A non-OK setup result does nothing further, so initialised stays false and
                // onBillingInitialised is never called.
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    restorePurchases {
                        initialised = true
                        onBillingInitialised(billingClient)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
                // Retries right away. The initialised guard ends the retries once a connection has
                // been set up and restored.
                connectToGooglePlay()
            }
        })
    }

    /**
     * Typed entry points keep subscription and one-time products in separate queries and share
     * fetchProductDetails.
     */
    fun fetchSubscriptionDetails(
        products: Array<StoreProduct.Subscription>,
        onDetailsAvailable: (List<ProductDetails>) -> Unit
    ) = fetchProductDetails(products = products.toList(), onDetailsAvailable = onDetailsAvailable)

    fun fetchOTPDetails(
        products: Array<StoreProduct.OneTimePurchase>,
        onDetailsAvailable: (List<ProductDetails>) -> Unit
    ) = fetchProductDetails(products = products.toList(), onDetailsAvailable = onDetailsAvailable)

    private fun fetchProductDetails(
        products: List<StoreProduct>,
        onDetailsAvailable: (List<ProductDetails>) -> Unit
    ) {

        // Each product becomes one query entry, and its Kotlin subtype picks the Play product
        // type: Subscription maps to SUBS and OneTimePurchase maps to INAPP.
        val queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(
            products.map { product ->
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(product.productId)
                    .setProductType(
                        when (product) {
                            is StoreProduct.Subscription -> BillingClient.ProductType.SUBS
                            is StoreProduct.OneTimePurchase -> BillingClient.ProductType.INAPP
                        }
                    )
                    .build()
            }
        ).build()

        // The billing result is not checked; the details list is handed to the callback as
        // delivered.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { _, productDetailsList ->
            onDetailsAvailable(productDetailsList)
        }
    }

    /**
     * Queries details for this single product and then launches the flow on the UI thread with the
     * first entry. An empty details list makes first() throw NoSuchElementException.
     */
    fun purchase(product: StoreProduct) {
        fetchProductDetails(listOf(product)) { productDetailsList ->
            runOnUiThread { purchase(productDetailsList.first()) }
        }
    }

    private fun purchase(productDetails: ProductDetails) {

        // The outcome of the flow is not returned here; it arrives later in
        // purchasesUpdatedListener.
        billingClient.launchBillingFlow(
            this, BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                            .setProductDetails(productDetails)
                            .setOfferToken(productDetails.extractOfferToken())
                            .build()
                    )
                )
                .build()
        )
    }

    /**
     * The nesting sets the order: subscriptions first, then lifetime, then the hooks. Both flags
     * are therefore written before onPurchasesRestored runs.
     */
    private fun restorePurchases(proceed: () -> Unit) {
        restoreSubscriptions {
            restoreLifeTime {
                runOnUiThread {
                    onPurchasesRestored()
                    proceed()
                }
            }
        }
    }

    private fun restoreSubscriptions(proceed: () -> Unit) {

        // The flag is set true only when the query returns OK and at least one purchase is
        // PURCHASED. For example, a list holding only a PENDING purchase, or a failed query, sets
        // isPro = false.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        ) { response, list ->
            if (
                response.responseCode != BillingClient.BillingResponseCode.OK ||
                list.none { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            ) sharedPrefsManager.billing.setIsSubscribed(isPro = false)
            else sharedPrefsManager.billing.setIsSubscribed(isPro = true)
            // proceed runs whatever the outcome, so the restore chain continues even when the
            // query fails.
            proceed()
        }
    }

    /**
     * Mirrors restoreSubscriptions for INAPP purchases and sets the lifetime flag by the same
     * rule.
     */
    private fun restoreLifeTime(proceed: () -> Unit) {
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        ) { response, list ->
            if (
                response.responseCode != BillingClient.BillingResponseCode.OK ||
                list.none { it.purchaseState == Purchase.PurchaseState.PURCHASED }
            ) sharedPrefsManager.billing.setIsLifetimePro(isPro = false)
            else sharedPrefsManager.billing.setIsLifetimePro(isPro = true)
            proceed()
        }
    }

    private fun handlePurchase(purchase: Purchase) {

        // Only the first product id of a purchase is considered; a purchase with no product ids is
        // ignored entirely.
        val productId = purchase.products.firstOrNull() ?: return
        // A purchase that is not yet PURCHASED sets no flags, logs nothing, and does not finish
        // the activity.
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        // A known id sets its matching flag, turns daily notifications off, and unsubscribes from
        // the "stories" messaging topic. Any other id changes no preferences here.
        when (productId) {
            "food_diary_subscription",
            "food_diary_subscription_year_trial",
            "food_diary_subscription_year" -> {
                sharedPrefsManager.billing.setIsSubscribed(isPro = true)
                sharedPrefsManager.notifications.setDailyNotificationsEnabled(enabled = false)
                FirebaseMessaging.getInstance().unsubscribeFromTopic("stories")
            }

            "food_diary_premium" -> {
                sharedPrefsManager.billing.setIsLifetimePro(isPro = true)
                sharedPrefsManager.notifications.setDailyNotificationsEnabled(enabled = false)
                FirebaseMessaging.getInstance().unsubscribeFromTopic("stories")
            }
        }

        // Maps each product id to the purchase type sent with the analytics event.
        val type = when (productId) {
            "food_diary_subscription" ->
                PurchaseType.SUBSCRIPTION_MONTH

            "food_diary_premium" ->
                PurchaseType.ONE_TIME_PAYMENT

            "food_diary_subscription_year_trial" ->
                PurchaseType.SUBSCRIPTION_YEAR_TRIAL

            "food_diary_subscription_year" ->
                PurchaseType.SUBSCRIPTION_YEAR

            else -> TODO("Purchase type not implemented")
        }

        analyticsManager.logPurchaseMade(
            type = type,
            source = source,
            billingTriggerCount = sharedPrefsManager.analytics.getPayWallTriggerCount().toGroupedQuantityString(
                divisor = 10
            ),
            appOpenCount = sharedPrefsManager.analytics.getAppOpenCount().toSquaredGroupCount(base = 1),
            userData = userDataUseCase.invoke()
        )

        // acknowledge purchase
        analyticsManager.logEvent("purchase_acknowledgementStart")
        // An unacknowledged purchase is acknowledged first, and onPurchaseMade runs in the
        // acknowledgement callback. A purchase that is already acknowledged calls onPurchaseMade
        // right away.
        if (
            purchase.isAcknowledged.not()
        ) handlePurchaseAcknowledgement(purchase) {
            runOnUiThread {
                analyticsManager.logEvent("purchase_acknowledgementMade")
                onPurchaseMade(productId)
            }
        } else runOnUiThread {
            analyticsManager.logEvent("purchase_noAcknowledgement")
            onPurchaseMade(productId)
        }

        // Runs before the asynchronous acknowledgement callback, so onPurchaseMade can run after
        // finish has already been requested. The default onPurchaseMade calls finish again.
        finish()
    }

    private fun handlePurchaseAcknowledgement(
        purchase: Purchase,
        resume: () -> Unit
    ) {
        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()
        // The listener ignores the billing result, so resume runs for any acknowledgement
        // response.
        billingClient.acknowledgePurchase(
            acknowledgePurchaseParams,
            AcknowledgePurchaseResponseListener { resume() }
        )
    }

    /**
     * Takes the first pricing phase of the first subscription offer. The result is null when the
     * product has no subscription offers; a present but empty phase list makes first() throw.
     */
    fun ProductDetails.extractSubscriptionDetails(): ProductDetails.PricingPhase? =
        this.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.first()

    fun ProductDetails.extractOTPDetails(): ProductDetails.OneTimePurchaseOfferDetails? =
        this.oneTimePurchaseOfferDetails

    /**
     * For SUBS this is the first offer's token; for INAPP, or a subscription without offers, it is
     * an empty string.
     */
    private fun ProductDetails.extractOfferToken(): String =
        when (productType) {
            BillingClient.ProductType.SUBS ->
                this.subscriptionOfferDetails?.first()?.offerToken ?: ""

            BillingClient.ProductType.INAPP -> ""
            else -> TODO("Not Implemented")
        }

    private fun onPurchaseError() {

    }
}
