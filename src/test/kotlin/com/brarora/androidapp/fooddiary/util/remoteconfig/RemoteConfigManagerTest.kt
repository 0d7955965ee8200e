/*
 * Loads the remote_config_defaults XML into FirebaseRemoteConfig and checks that the app's
 * RemoteConfigManager and the kit's manager both read those values: integers, A/B flags and a
 * string.
 */
package com.brarora.androidapp.fooddiary.util.remoteconfig

import com.brarora.androidapp.fooddiary.R
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import com.brarora.mvpkit.core.util.remoteconfig.RemoteConfigManager as KitRemoteConfigManager

/** The in-app defaults the splash screen sets, as the app's remote config managers read them. */
@RunWith(RobolectricTestRunner::class)
class RemoteConfigManagerTest {

    @Test
    fun defaultsAreReadByTheManagers() {
        // The defaults are set before any manager is read, so every value asserted below is
        // expected to come from this resource.
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)

        val manager = RemoteConfigManager.default
        assertEquals(113, manager.forceUpdateVersion)
        assertEquals(15, manager.ratingTickCount)
        assertEquals(5, manager.getInt("foodHistoryMinimumFoodCount"))
        assertTrue(RemoteConfigManager.ABTest("useFeatureListOnboarding"))
        assertFalse(RemoteConfigManager.ABTest("skipLogin"))
        // The kit's manager, reached through getDefault, is expected to read the same defaults as
        // the app's.
        assertEquals("Continue as guest", KitRemoteConfigManager.getDefault().getString("string_login_continue_as_guest"))
    }
}
