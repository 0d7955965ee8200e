/*
 * Hosts the login flow in activity_login. On setup it logs a start event and applies a
 * keyboard-resize workaround. It then lays the content out edge to edge beneath a transparent
 * status bar. setWindowFlag edits the window's layout flags in place and writes them back.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.graphics.Color
import android.view.View
import android.view.WindowManager
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.util.AndroidBug5497Workaround
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager

class LoginActivity : MoodBitesActivity(R.layout.activity_login) {

    private val analyticsManager = AnalyticsManager.getDefault()

    override fun setup() {
        analyticsManager.logEvent("loginStarted")
        AndroidBug5497Workaround.assistActivity(this)

        // Make background full screen and has status bar overlaid as transparent
        window.decorView.systemUiVisibility =
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        // FLAG_TRANSLUCENT_STATUS must be cleared for the statusBarColor assignment that follows
        // to take effect.
        setWindowFlag(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false)
        window.statusBarColor = Color.TRANSPARENT

        requestAggressiveBilling()
    }

    // Sets or clears the given window flag bits
    private fun setWindowFlag(bits: Int, on: Boolean) {
        with(window) {
            val layoutParams = attributes
            if (on) {
                layoutParams.flags = layoutParams.flags or bits
            } else {
                // Masking with the inverted bits clears only those bits. For example, flags 0b1101
                // with bits 0b0100 becomes 0b1001, and all other flags are unchanged.
                layoutParams.flags = layoutParams.flags and bits.inv()
            }
            // Writing the attributes back is what makes the window apply the changed flags.
            attributes = layoutParams
        }
    }
}
