package com.brarora.androidapp.fooddiary.presentation.intro.splashscreen

import android.content.Intent
import android.net.Uri
import android.os.Looper
import com.brarora.androidapp.fooddiary.constants.AppOpenExtras
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginActivity
import com.brarora.androidapp.fooddiary.presentation.intro.onboarding.OnboardingActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The launcher: SplashScreenActivity routes by onboarding and sign-in state and hands the extras on. */
@RunWith(RobolectricTestRunner::class)
class SplashScreenActivityTest {

    private val app = RuntimeEnvironment.getApplication()

    init {
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
    }

    /** Opens the splash with the intent and answers the activity it routes to. */
    private fun open(intent: Intent): String? {
        Robolectric.buildActivity(SplashScreenActivity::class.java, intent).setup()
        repeat(300) {
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedActivity?.let { return it.component!!.className }
            Thread.sleep(10)
        }
        return null
    }

    @Test
    fun routesToOnboardingThenLoginThenMainHandingOnTheLinkExtras() {
        // (the preferences object outlives a test's application, so the state is set here)
        SharedPrefsManager().onboarding.setOnboardingFinished(false)
        val opens = SharedPrefsManager().analytics.getAppOpenCount()
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/app?type=new_story_notification&uuid=s1"))
        assertEquals(OnboardingActivity::class.java.name, open(link))
        assertEquals(mapOf("type" to "new_story_notification", "uuid" to "s1", "destination" to "stories"), AppOpenExtras.pop())

        SharedPrefsManager().onboarding.setOnboardingFinished(true)
        assertEquals(LoginActivity::class.java.name, open(Intent().putExtra("source", "x")))
        assertEquals(mapOf("source" to "x"), AppOpenExtras.pop())

        FirebaseAuth.getInstance().signInAnonymously()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(MainActivity::class.java.name, open(Intent()))
        assertEquals(opens + 3, SharedPrefsManager().analytics.getAppOpenCount())
    }
}
