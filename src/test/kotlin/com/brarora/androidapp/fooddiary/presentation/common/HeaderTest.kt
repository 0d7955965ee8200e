/*
 * Checks that the diary header's chat and premium buttons each start their own screen, and that
 * the paywall receives the header as its source.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.view.View
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.nextStarted
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.presentation.paywall.RegularPayWallActivity
import com.brarora.androidapp.fooddiary.tap
import com.brarora.androidapp.fooddiary.signIn
import im.crisp.client.ChatActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The diary header's chat and premium buttons. */
@RunWith(RobolectricTestRunner::class)
class HeaderTest {

    @Test
    fun chatAndPremiumButtonsOpenTheirScreens() {
        signIn("Ada")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Drains every intent started while MainActivity opened. After this, the next nextStarted
        // calls return only what the taps start.
        while (nextStarted() != null) Unit
        val header = main.findViewById<View>(R.id.headerContentsView)

        // Both buttons are containers, so the tap goes to the inner view with id premium in each.
        tap(header.findViewById<View>(R.id.btFeedback).findViewById(R.id.premium))
        assertEquals(ChatActivity::class.java.name, nextStarted()!!.component!!.className)

        tap(header.findViewById<View>(R.id.btPremium).findViewById(R.id.premium))
        // The paywall intent must name "headerPremiumButton" in its source extra, telling this
        // entry apart from other ways into the paywall.
        val payWall = nextStarted()!!
        assertEquals(RegularPayWallActivity::class.java.name, payWall.component!!.className)
        assertEquals("headerPremiumButton", payWall.getStringExtra("source-extra"))
    }
}
