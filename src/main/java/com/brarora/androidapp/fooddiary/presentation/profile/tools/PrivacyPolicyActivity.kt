/*
 * Shows the privacy policy by reading a raw resource as text and rendering it as compact-mode
 * HTML. It sets LinkMovementMethod so links in the text respond to taps.
 */
package com.brarora.androidapp.fooddiary.presentation.profile.tools

import android.text.Html
import android.text.method.LinkMovementMethod
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.mvpkit.core.util.tools.getRawTextFile
import kotlinx.android.synthetic.main.activity_privacy_policy.*

class PrivacyPolicyActivity : MoodBitesActivity(R.layout.activity_privacy_policy) {

    override fun setupViews() {
        tvContent.text = Html.fromHtml(tvContent.resources.getRawTextFile(R.raw.privacy_policy), Html.FROM_HTML_MODE_COMPACT)
        tvContent.movementMethod = LinkMovementMethod.getInstance()
    }
}
