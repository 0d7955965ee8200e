/*
 * Opens SplashScreenActivity three times in one test and changes state between opens, so each open
 * takes a different branch. If onboarding is not finished it goes to OnboardingActivity. If
 * onboarding is finished but nobody is signed in it goes to LoginActivity. If a user is signed in
 * it goes to MainActivity. After each of the first two opens, AppOpenExtras.pop must return what
 * the opening intent carried. The analytics app-open count must grow by one for each open.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.splashscreen

import android.content.Intent
import android.net.Uri
import com.brarora.androidapp.fooddiary.constants.AppOpenExtras
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginActivity
import com.brarora.androidapp.fooddiary.presentation.intro.onboarding.OnboardingActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.resetInstall
import com.brarora.androidapp.fooddiary.startedBy
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The launcher: SplashScreenActivity routes by onboarding and sign-in state and hands the extras on. */
@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    init {
        resetInstall()
    }

    /** Opens the splash with the intent and answers the activity it routes to. */
    private fun open(intent: Intent): String =
        startedBy { Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup() }.component!!.className

    @Test
    fun routesToOnboardingThenLoginThenMainHandingOnTheLinkExtras() {
        // (the preferences object outlives a test's application, so the state is set here)
        SharedPrefsManager().onboarding.setOnboardingFinished(false)
        // Taken as a baseline before any open, so the final check of opens + 3 holds whatever
        // count earlier tests left.
        val opens = SharedPrefsManager().analytics.getAppOpenCount()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/app?type=new_story_notification&uuid=s1"))
        assertEquals(OnboardingActivity::class.java.name, open(link))
        // Both query parameters of the link come through as entries. A destination entry of
        // stories appears as well, although the URL does not carry one.
        assertEquals(mapOf("type" to "new_story_notification", "uuid" to "s1", "destination" to "stories"), AppOpenExtras.pop())

        SharedPrefsManager().onboarding.setOnboardingFinished(true)
        // A plain intent extra is passed on the same way as link parameters and replaces the
        // earlier map, which was already popped.
        assertEquals(LoginActivity::class.java.name, open(Intent().putExtra("source", "x")))
        assertEquals(mapOf("source" to "x"), AppOpenExtras.pop())

        // Anonymous sign-in is enough for the third open to route to the main shell.
        FirebaseAuth.getInstance().signInAnonymously()
        idle()
        assertEquals(MainActivity::class.java.name, open(Intent()))
        // Three opens above, each counted once: baseline + 3.
        assertEquals(opens + 3, SharedPrefsManager().analytics.getAppOpenCount())
    }
}
