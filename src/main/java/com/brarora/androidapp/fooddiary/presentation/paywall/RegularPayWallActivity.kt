/*
 * Shows a paywall with monthly, yearly and lifetime plans, fills it with store prices and starts
 * the chosen purchase. setup records the launch source and then hands over to the base class.
 * setupViews leaves the subscribe button loading. onBillingInitialised fetches the two
 * subscriptions, then the one-time product, builds the plan list and clears the loading state on
 * the UI thread. Choosing a plan swaps the button label between trial and purchase wording, and
 * buy reads the selected plan and routes it to a one-time or subscription purchase.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall

import android.content.Context
import android.content.Intent
import com.android.billingclient.api.BillingClient
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.paywall.paymentplans.PaymentPlan
import com.brarora.androidapp.fooddiary.util.Alerts
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.parseMicros
import com.brarora.androidapp.fooddiary.util.TimeUtils
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.analytics.AnalyticsManager
import com.brarora.mvpkit.core.util.tools.debounce
import kotlinx.android.synthetic.main.activity_paywall_regular.*
import java.math.BigDecimal
import java.math.RoundingMode

class RegularPayWallActivity : PayWallActivity(R.layout.activity_paywall_regular) {

    companion object {
        private const val SOURCE_EXTRA_KEY = "source-extra"

        /**
         * Builds the launch intent with the source string stored under SOURCE_EXTRA_KEY, which
         * setup reads back.
         */
        fun newInstance(
            source: String,
            context: Context = BaseApplication.appContext
        ) = Intent(context, RegularPayWallActivity::class.java).apply {
            putExtra(SOURCE_EXTRA_KEY, source)
        }
    }

    private val analyticsManager = AnalyticsManager.getDefault()

    override fun setup() {
        // A missing extra skips setPurchaseSource. This runs before super.setup() so the source is
        // already stored when the base setup runs.
        intent.getStringExtra(SOURCE_EXTRA_KEY)?.let(::setPurchaseSource)

        super.setup()
    }

    override fun setupViews() {
        addBounce(btClose)
        // The button stays loading until onBillingInitialised has built the plans. If any fetch or
        // extraction there fails, the loading state is never cleared.
        btSubscribe.setLoading(true)

        // Runs with the plan chosen in paymentPlans: a plan with isTrial gets the free-trial
        // label, and any other plan gets the purchase label.
        paymentPlans.onPlanSelected = {
            btSubscribe.setText(
                if (it.isTrial) {
                    R.string.paywall_free_trial_button
                } else {
                    R.string.paywall_purchase_button
                }
            )
        }
    }

    override fun attachListeners() {
        btSubscribe.setOnClickListener { debounce { buy() } }
        btClose.setOnClickListener { finish() }
    }

    override fun onBillingInitialised(billingClient: BillingClient) {
        // Index 0 of the result is read as the monthly plan and index 1 as the yearly one.
        fetchSubscriptionDetails(
            arrayOf(
                StoreProduct.Subscription("food_diary_subscription"),
                StoreProduct.Subscription("food_diary_subscription_year_trial")
            )
        ) { subscriptionDetails ->
            if (subscriptionDetails.isEmpty()) {
                // Only an empty result shows an error banner; the failures below return silently.
                Alerts.showErrorBanner(this, message = "Something went wrong, please try again")
                return@fetchSubscriptionDetails
            }

            val monthlyPlan = subscriptionDetails[0].extractSubscriptionDetails() ?: return@fetchSubscriptionDetails
            // A missing second entry or a failed extraction stops here without a banner, so the
            // plans are never set.
            val yearlyPlan = subscriptionDetails.getOrNull(1)?.extractSubscriptionDetails() ?: return@fetchSubscriptionDetails

            // The lifetime price is fetched only after both subscription prices were read, so the
            // list is built only when all three are known.
            fetchOTPDetails(arrayOf(StoreProduct.OneTimePurchase("food_diary_premium"))) { otpDetails ->
                if (otpDetails.isEmpty()) {
                    Alerts.showErrorBanner(this, message = "Something went wrong, please try again")
                    return@fetchOTPDetails
                }

                val lifetimePlan = otpDetails[0].extractOTPDetails() ?: return@fetchOTPDetails

                // Plans are listed as monthly, yearly, then lifetime. The monthly period is shown
                // in days and the yearly one in months, both parsed from the store billing period.
                val plans = listOf(
                    PaymentPlan(
                        "food_diary_subscription",
                        null,
                        false,
                        TimeUtils.parsePeriodInDays(monthlyPlan.billingPeriod).toString(),
                        R.string.days,
                        monthlyPlan.formattedPrice,
                        R.string.paywall_selling_point_monthly,
                        false,
                        false
                    ),
                    PaymentPlan(
                        "food_diary_subscription_year",
                        run {
                            // The badge value is 100 minus 100 times the yearly price divided by
                            // twelve monthly prices, and the final figure is rounded half-even to
                            // a whole number.
                            val hundredPercent = BigDecimal(100)
                            val yearlyPlanPriceMicros = BigDecimal(parseMicros(yearlyPlan.priceAmountMicros))
                            val monthlyPlanPriceMicrosTimes12 = BigDecimal(parseMicros(monthlyPlan.priceAmountMicros) * 12)

                            val percentageSave = hundredPercent - BigDecimal(100.0).multiply(
                                yearlyPlanPriceMicros.divide(monthlyPlanPriceMicrosTimes12, RoundingMode.HALF_EVEN)
                            )

                            "Save ${percentageSave.setScale(0, RoundingMode.HALF_EVEN)}%"
                        },
                        false,
                        TimeUtils.parsePeriodInMonths(yearlyPlan.billingPeriod).toString(),
                        R.string.months,
                        yearlyPlan.formattedPrice,
                        R.string.paywall_selling_point_yearly,
                        true,
                        true
                    ),
                    PaymentPlan(
                        "food_diary_premium",
                        null,
                        true,
                        null,
                        R.string.lifetime,
                        lifetimePlan.formattedPrice,
                        R.string.paywall_selling_point_lifetime,
                        false,
                        false
                    )
                )

                // View changes go through runOnUiThread so they run on the main thread, whichever
                // thread delivers the billing callback.
                runOnUiThread {
                    paymentPlans.setPlans(plans)
                    btSubscribe.setLoading(false)
                }
            }
        }
    }

    internal fun buy() {
        analyticsManager.logEvent("purchaseTap")

        // Any exception from getSelectedPlan falls back to the yearly subscription. Its price
        // string is empty because only its id and lifetime flag are read below.
        val productDetails = try {
            paymentPlans.getSelectedPlan()
        } catch (ex: Exception) {
            PaymentPlan(
                "food_diary_subscription_year",
                null,
                false,
                12.toString(),
                R.string.months,
                "",
                R.string.paywall_selling_point_yearly,
                false,
                true
            )
        }

        when {
            // Lifetime plans are bought as one-time purchases and every other plan as a
            // subscription, with planId used as the product id.
            productDetails.isLifeTime -> purchase(StoreProduct.OneTimePurchase(productDetails.planId))
            !productDetails.isLifeTime -> purchase(StoreProduct.Subscription(productDetails.planId))
        }
    }

}
