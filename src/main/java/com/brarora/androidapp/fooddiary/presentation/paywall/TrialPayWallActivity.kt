/*
 * Shows a single-offer paywall for the yearly trial subscription. Once billing is ready it loads
 * that product's price, fills the trial details view and clears the button's loading state. A tap
 * always starts that purchase. When the base class reports a purchase of the trial product, a
 * reminder is scheduled after daysUntilNotification days. Remote config sets the button text, and
 * an AB test decides whether the cancel label is visible.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall

import android.content.Context
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.parseMicros
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.androidapp.fooddiary.util.notifications.moodbites.MoodBitesReminderScheduler
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.analytics.AnalyticsManager
import com.brarora.mvpkit.core.util.tools.debounce
import kotlinx.android.synthetic.main.activity_paywall_trial.*
import java.math.BigDecimal

class TrialPayWallActivity : PayWallActivity(R.layout.activity_paywall_trial) {

    companion object {
        private const val SOURCE_EXTRA_KEY = "source-extra"

        /**
         * Builds the launch intent with the source string that setup reads back.
         */
        fun newInstance(source: String, context: Context = BaseApplication.appContext) =
            Intent(context, TrialPayWallActivity::class.java).apply { putExtra(SOURCE_EXTRA_KEY, source) }
    }

    private val analyticsManager = AnalyticsManager.getDefault()

    private val reminderManager: MoodBitesReminderScheduler =
        MoodBitesReminderScheduler()

    /**
     * Day count handed to the trial reminder scheduler when the trial purchase is reported.
     */
    private var daysUntilNotification: Int = 5

    private val remoteConfigManager: RemoteConfigManager = RemoteConfigManager.default

    override fun setup() {
        // Stored before super.setup() so the source is set when the base setup runs; a missing
        // extra skips it.
        intent.getStringExtra(SOURCE_EXTRA_KEY)?.let(::setPurchaseSource)

        super.setup()
    }

    override fun setupViews() {
        addBounce(btClose)

        btSubscribe.setLoading(true)

        //Text might change with AB-Test or remote-Config
        labelCancel.setVisibleIf(RemoteConfigManager.ABTest("showPayWallCancelLabel"))
        // The button text comes from the remote-config key, and the cancel label above shows only
        // when the ABTest check is true.
        btSubscribe.setText(remoteConfigManager.getString("string_paywall_trial_subscribe"))
    }

    override fun attachListeners() {
        btSubscribe.setOnClickListener { debounce { startTrial() } }
        btClose.setOnClickListener { finish() }
    }

    override fun onBillingInitialised(billingClient: BillingClient) {
        // If no details come back or extraction fails, nothing is shown and the button stays
        // loading.
        fetchSubscriptionDetails(arrayOf(StoreProduct.Subscription("food_diary_subscription_year_trial"))) { details ->
            details.firstOrNull()?.let { subscriptionDetails ->
                subscriptionDetails.extractSubscriptionDetails()?.let { plan ->
                    runOnUiThread {
                        // P1W is the ISO-8601 period for one week. It is passed with the formatted
                        // price, the price built from micros and the currency code.
                        trialDetails.setup("P1W", plan.formattedPrice, BigDecimal(parseMicros(plan.priceAmountMicros)), plan.priceCurrencyCode)
                        btSubscribe.setLoading(false)
                    }
                    // Set on the callback's thread, outside runOnUiThread.
                    daysUntilNotification = 5
                }
            }
        }
    }

    override fun onPurchaseMade(productId: String) {
        when (productId) {
            "food_diary_subscription_year_trial" -> {
                // Only the trial product schedules a reminder; any other product id is ignored.
                reminderManager.schedulePremiumTrialReminder(daysUntilNotification)
            }
        }
    }

    internal fun startTrial() {
        analyticsManager.logEvent("purchaseTap")

        // Always buys the trial subscription, since this screen offers no plan selection.
        purchase(StoreProduct.Subscription("food_diary_subscription_year_trial"))
    }

}
