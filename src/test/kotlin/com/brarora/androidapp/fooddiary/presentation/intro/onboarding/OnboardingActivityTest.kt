package com.brarora.androidapp.fooddiary.presentation.intro.onboarding

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginActivity
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.google.firebase.FirebaseApp
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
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

    private val app = RuntimeEnvironment.getApplication()

    init {
        FirebaseApp.clearInstancesForTest()
        FirebaseApp.initializeApp(app)
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(R.xml.remote_config_defaults)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun View.texts(): List<TextView> =
        if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).texts() } else listOfNotNull(this as? TextView)

    /** Start, as a first tap: debounce's last tap is static and outlives each test's reset clock. */
    private fun clickStart(activity: OnboardingActivity) {
        Class.forName("com.brarora.mvpkit.core.util.tools.UtilsKt").getDeclaredField("lastDebounceTimes")
            .apply { isAccessible = true }.let { (it.get(null) as MutableMap<*, *>).clear() }
        activity.findViewById<View>(R.id.btStart).performClick()
        idle()
    }

    @Test
    fun tutorialPagesSkipAndStartLeadToLogin() {
        SharedPrefsManager().onboarding.setOnboardingFinished(false)
        val activity = Robolectric.buildActivity(OnboardingActivity::class.java).setup().get()
        idle()
        val host = activity.findViewById<View>(R.id.host)
        val texts = host.texts()
        // the first feature-list page (useFeatureListOnboarding is on by default; the other set opens "Keep a food diary")
        assertTrue(texts.any { it.text == "Welcome" })
        texts.single { it.text == "Skip" }.performClick()
        assertEquals(View.GONE, host.visibility)

        clickStart(activity)
        assertTrue(SharedPrefsManager().onboarding.wasOnboardingFinished())
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun startGoesToMainWhenAlreadySignedIn() {
        FirebaseAuth.getInstance().signInAnonymously()
        idle()
        clickStart(Robolectric.buildActivity(OnboardingActivity::class.java).setup().get())
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
