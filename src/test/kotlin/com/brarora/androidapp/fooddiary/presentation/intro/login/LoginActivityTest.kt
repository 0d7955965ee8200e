/*
 * Drives LoginActivity like a user through email login, registration, Google, Facebook and guest
 * sign-in, and password reset. Each test reads the outcome from the started intents and from
 * DefaultUserRepository. The init block resets the install before the activity property is built,
 * so every test starts on a fresh screen. started drains the intents started so far, so
 * mainStarted and a bare started() call both consume them. banner reads the Snackbar text, or null
 * when none is shown.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.app.Activity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.presentation.main.MainActivity
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.value
import com.brarora.androidapp.fooddiary.idle
import com.brarora.androidapp.fooddiary.nextStarted
import com.brarora.androidapp.fooddiary.resetInstall
import com.brarora.androidapp.fooddiary.tap
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The login screens (nav_login in LoginActivity) driven like a user, each ending in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val users = DefaultUserRepository()

    /**
     * Kotlin runs property initialisers and init blocks in declaration order, so this reset
     * happens before activity is built below. Moving it after that property would build the screen
     * on the previous state.
     */
    init {
        // a new install: a fresh sign-in store and the remote config defaults the splash sets
        resetInstall()
    }

    private val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun type(id: Int, text: String) = activity.findViewById<EditText>(id).setText(text)

    /** The classes of the activities started since the last call (the screens start them on the app's context). */
    private fun started(): List<String> =
        generateSequence { nextStarted() }.map { it.component!!.className }.toList()

    private fun mainStarted(): Boolean = MainActivity::class.java.name in started()

    /**
     * Looks up the Material Snackbar's text view, where null means no banner is showing.
     */
    private fun banner(a: Activity = activity) = a.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()

    @Test
    fun logInWithEmailShowsTheInvalidDataBannerOnAWrongPasswordThenOpensMain() {
        LoginRegisterViewModel(app).register("Ada", "ada@example.com", "correct horse").test().settled().assertComplete()
        users.logout().test().settled()
        // bt_login is tapped twice: once before the fields are filled, and again to submit them.
        tap(activity.findViewById(R.id.bt_login))
        type(R.id.et_email, "ada@example.com")
        type(R.id.et_password, "wrong horse")
        tap(activity.findViewById(R.id.bt_login))
        idle { banner() != null }
        assertEquals(app.getString(R.string.login_invalid_data), banner())
        // After the refusal the loading overlay is gone. started() then discards whatever the
        // failed attempt started, before the retry.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.fl_loading).visibility)
        started()

        type(R.id.et_password, "correct horse")
        tap(activity.findViewById(R.id.bt_login))
        idle { mainStarted() }
        assertEquals("ada@example.com", users.getCurrentUser().test().value().emailAddress)
    }

    @Test
    fun registerRejectsABlankNameAndAShortPasswordThenStoresTheUser() {
        tap(activity.findViewById(R.id.bt_signUp))
        type(R.id.et_user, " ")
        type(R.id.et_email, "bea@example.com")
        type(R.id.et_password, "short")
        // These errors appear while typing, before any submit. A blank name and a five-character
        // password are flagged, and the email is not.
        assertEquals(app.getString(R.string.login_display_name_invalid), activity.findViewById<TextInputLayout>(R.id.til_user).error)
        assertEquals(app.getString(R.string.login_password_invalid), activity.findViewById<TextInputLayout>(R.id.til_password).error)
        assertNull(activity.findViewById<TextInputLayout>(R.id.til_email).error)
        tap(activity.findViewById(R.id.bt_signUp))
        idle { banner() != null }
        assertEquals(app.getString(R.string.login_invalid_data), banner())
        // The refused submit shows the banner and signs nobody in.
        assertNull(users.getCurrentUserUuid())

        type(R.id.et_user, "Bea")
        type(R.id.et_password, "long enough")
        tap(activity.findViewById(R.id.bt_signUp))
        idle { mainStarted() }
        val user = users.getCurrentUser().test().value()
        assertEquals("Bea" to "bea@example.com", user.name to user.emailAddress)
    }

    @Test
    fun googleSignInCreatesAGoogleUser() {
        tap(activity.findViewById(R.id.bt_googleLogIn))
        // Pulls for-result intents until the Google hub's intent is found, and first throws if the
        // hub was never started. The hub is then run, and its result is fed back to LoginActivity.
        val request = generateSequence { shadowOf(activity).nextStartedActivityForResult }
            .first { it.intent.component?.className == SignInHubActivity::class.java.name }
        val hub = Robolectric.buildActivity(SignInHubActivity::class.java, request.intent).setup().get()
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(hub).resultIntent)
        idle { mainStarted() }
        assertEquals("Google user", users.getCurrentUser().test().value().name)
    }

    @Test
    fun facebookSignInCreatesAFacebookUser() {
        tap(activity.findViewById(R.id.bt_facebookLogIn))
        idle { mainStarted() }
        val user = users.getCurrentUser().test().value()
        assertEquals("Facebook user", user.name)
        // A Facebook user also gets a large picture on the Facebook Graph host.
        assertTrue(user.largePicture.startsWith("https://graph.facebook.com/"))
    }

    @Test
    fun continueAsGuestSignsInAnonymously() {
        assertEquals("Continue as guest", activity.findViewById<TextView>(R.id.btAnonymousLogin).text)
        tap(activity.findViewById(R.id.btAnonymousLogin))
        idle { mainStarted() }
        // A guest is flagged as a guest and named with the guest string.
        assertTrue(users.isGuest())
        assertEquals(app.getString(R.string.guest), users.getCurrentUser().test().value().name)
    }

    @Test
    fun passwordResetMailsAKnownAddressAndReturnsToWelcome() {
        LoginRegisterViewModel(app).register("Ada", "ada@example.com", "correct horse").test().settled()
        tap(activity.findViewById(R.id.bt_login))
        tap(activity.findViewById(R.id.bt_forgotPassword))
        // An address with no domain ending is refused with the banner. A known address then yields
        // the toast and a return to the screen holding the guest button.
        type(R.id.et_email, "ada@example")
        tap(activity.findViewById(R.id.bt_forgotPassword))
        idle { banner() != null }
        assertEquals(app.getString(R.string.login_invalid_data), banner())

        type(R.id.et_email, "ada@example.com")
        tap(activity.findViewById(R.id.bt_forgotPassword))
        idle { ShadowToast.getLatestToast() != null }
        assertEquals(app.getString(R.string.password_reset_email_sent), ShadowToast.getTextOfLatestToast())
        idle { activity.findViewById<View>(R.id.btAnonymousLogin) != null }
        assertTrue(activity.findViewById<View>(R.id.btAnonymousLogin).isShown)
    }
}
