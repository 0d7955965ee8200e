/*
 * Gates a premium action behind the paywall. Each request, run inside debounce, is logged to
 * analytics under its key. The block runs only if the billing prefs mark the user as pro.
 * Otherwise the paywall trigger count goes up and the paywall screen opens with the same key.
 */
package com.brarora.androidapp.fooddiary.util

import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.debounce

object PayWallUtils {

    private val analyticsManager: AnalyticsManager by lazy { AnalyticsManager.getDefault() }
    private val sharedPrefsManager: SharedPrefsManager by lazy { SharedPrefsManager() }

    fun isPro() = sharedPrefsManager.billing.isPro()

    fun payWall(
        analyticsKey: String,
        block: () -> Unit = {}
    ) {
        debounce {
            analyticsManager.logBillingRequested(analyticsKey)
            if (isPro()) {
                block.invoke()
            } else {
                sharedPrefsManager.analytics.incrementPayWallTriggerCount()
                BaseApplication.startActivity(RegularPayWallActivity.newInstance(analyticsKey))
            }
        }
    }
}
