/*
 * Drives OnboardingActivity under Robolectric in two cases. In the first, onboarding is not
 * finished: the tutorial host shows its first page, Skip hides the host, and Start records
 * onboarding as finished and then starts LoginActivity. In the second, the user is signed in and
 * Start goes to MainActivity. Each case reads where it went from the application's shadow, as the
 * next started activity.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.onboarding

import android.view.View
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.all
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.resetInstall
import com.brarora.androidapp.fooddiary.signIn
import com.brarora.androidapp.fooddiary.tap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The onboarding tutorial: its pages, Skip, and Start leading on to login (or main when signed in). */
@RunWith(RobolectricTestRunner::class)
class OnboardingActivityTest {

    /**
     * The application's shadow records activities started from any context, so both tests read the
     * route here and not from the activity itself.
     */
    private val app = RuntimeEnvironment.getApplication()

    /**
     * JUnit makes a new instance for each test method, so this reset runs once before every test.
     */
    init {
        resetInstall()
    }

    @Test
    fun tutorialPagesSkipAndStartLeadToLogin() {
        // The flag is cleared explicitly so the tutorial host shows whatever an earlier test left
        // in the preferences.
        SharedPrefsManager().onboarding.setOnboardingFinished(false)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        idle()
        val host = activity.findViewById<View>(R.id.host)
        val texts = host.all(TextView::class.java)
        // the first feature-list page (useFeatureListOnboarding is on by default; the other set opens "Keep a food diary")
        assertTrue(texts.any { it.text == "Welcome" })
        // single fails the test unless exactly one TextView on the page reads Skip.
        tap(texts.single { it.text == "Skip" })
        assertEquals(View.GONE, host.visibility)

        tap(activity.findViewById(R.id.btStart))
        // Checked after the tap: Start must have stored the finished flag by the time it
        // navigates.
        assertTrue(SharedPrefsManager().onboarding.wasOnboardingFinished())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun startGoesToMainWhenAlreadySignedIn() {
        // This test sets no onboarding flag, so the route to MainActivity depends only on this
        // sign-in.
        signIn()
        tap(Robolectric.buildActivity(OnboardingActivity::class.java).setup().get().findViewById(R.id.btStart))
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
