package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.app.Activity
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.User
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.value
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Accounts through the login view models and FirebaseAuthenticationRepository, users read back through DefaultUserRepository. */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val app = RuntimeEnvironment.getApplication()
    private val users = DefaultUserRepository()

    @Test
    fun registeredUserIsStoredAndLogsInOnlyWithItsPassword() {
        LoginRegisterViewModel(app).register("Ada", "ada@example.com", "correct horse").test().settled().assertComplete()
        val uid = users.getCurrentUserUuid()!!
        assertEquals(User(uid, "Ada", "", "", "ada@example.com", false, false, false), users.getCurrentUser().test().value())
        assertFalse(users.isGuest())

        // a new display name is stored (edit profile)
        users.updateUser(User(uid, "Ada L.", "", "", "ada@example.com", false, false, false)).test().settled().assertComplete()
        assertEquals("Ada L.", users.getUser(uid).test().value().name)

        users.logout().test().settled().assertComplete()
        assertFalse(users.isUserLoggedIn())
        LoginInfoViewModel(app).login("ada@example.com", "wrong horse").test().settled().assertError(InvalidDataException::class.java)
        LoginRegisterViewModel(app).register("Ada", "ada@example.com", "other horse").test().settled()
            .assertError(AccountAlreadyExistsException::class.java)
        LoginInfoViewModel(app).login("ada@example.com", "correct horse").test().settled().assertComplete()
        assertEquals(uid, users.getCurrentUserUuid())
    }

    @Test
    fun guestSignInCreatesAGuestUser() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        LoginWelcomeViewModel(app).anonymousLogin(activity).test().settled().assertComplete()

        assertTrue(users.isGuest())
        assertEquals(app.getString(R.string.guest), users.getCurrentUser().test().value().name)
    }
}
