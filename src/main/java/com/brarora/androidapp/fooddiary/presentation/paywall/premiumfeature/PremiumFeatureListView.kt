/*
 * Builds the paywall's list of premium features from a fixed layout and then replaces each
 * feature's subtitle with text from remote config. The seven feature views come from the inflated
 * table, with odd ids found as left-hand rows and even ids as right-hand rows. Inflation must come
 * before the subtitle lookups, which is why the init block calls them in that order.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall.premiumfeature

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.util.remoteconfig.RemoteConfigManager

class PremiumFeatureListView(context: Context?, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    /**
     * Read only once, during construction, so later changes to remote config do not reach an
     * existing list.
     */
    private val remoteConfigManager = RemoteConfigManager.getDefault()

    init {
        inflate(context, R.layout.include_paywall_features_table, this)
        // Subtitles set from XML attributes in the inflated layout are overwritten here, so the
        // remote values win whenever this view exists.
        setupDescriptions()
    }

    private fun setupDescriptions() {
        // Key number n goes to the view with id feature_n, so feature_3 shows the value of
        // paywall_feature_description_3; a new row needs both a new id in the layout and a
        // matching line here.
        findViewById<LeftPremiumFeatureView>(R.id.feature_1).setSubtitleText(remoteConfigManager.getString("paywall_feature_description_1"))
        findViewById<RightPremiumFeatureView>(R.id.feature_2).setSubtitleText(remoteConfigManager.getString("paywall_feature_description_2"))
        findViewById<LeftPremiumFeatureView>(R.id.feature_3).setSubtitleText(remoteConfigManager.getString("paywall_feature_description_3"))
        findViewById<RightPremiumFeatureView>(R.id.feature_4).setSubtitleText(remoteConfigManager.getString("paywall_feature_description_4"))
        findViewById<LeftPremiumFeatureView>(R.id.feature_5).setSubtitleText(remoteConfigManager.getString("paywall_feature_description_5"))
        findViewById<RightPremiumFeatureView>(R.id.feature_6).setSubtitleText(remoteConfigManager.getString("paywall_feature_description_6"))
        findViewById<LeftPremiumFeatureView>(R.id.feature_7).setSubtitleText(remoteConfigManager.getString("paywall_feature_description_7"))
    }
}
