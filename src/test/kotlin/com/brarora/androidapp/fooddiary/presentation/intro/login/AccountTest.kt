/*
 * Checks accounts without screens. Users register through LoginRegisterViewModel, then are read,
 * renamed and logged out through DefaultUserRepository. Duplicate and profane registrations must
 * be refused and leave nobody signed in.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.User
import com.brarora.androidapp.fooddiary.settled
import com.brarora.androidapp.fooddiary.value
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Accounts through LoginRegisterViewModel and FirebaseAuthenticationRepository, users read back through DefaultUserRepository (screens: LoginActivityTest). */
@RunWith(RobolectricTestRunner::class)
class AccountTest {

    private val app = RuntimeEnvironment.getApplication()
    private val users = DefaultUserRepository()

    @Test
    fun registeredUserIsStoredRenamedAndNeitherTwiceNorProfane() {
        // After registering, the new user is the current one and holds the given name and email,
        // with empty strings and false flags elsewhere.
        LoginRegisterViewModel(app).register("Ada", "ada@example.com", "correct horse").test().settled().assertComplete()
        val uid = users.getCurrentUserUuid()!!
        assertEquals(User(uid, "Ada", "", "", "ada@example.com", false, false, false), users.getCurrentUser().test().value())
        assertFalse(users.isGuest())

        // a new display name is stored (edit profile)
        users.updateUser(User(uid, "Ada L.", "", "", "ada@example.com", false, false, false)).test().settled().assertComplete()
        // The rename is read back by uid rather than through the current user.
        assertEquals("Ada L.", users.getUser(uid).test().value().name)

        // After logout, registering the same email again with another password must fail with
        // AccountAlreadyExistsException.
        users.logout().test().settled().assertComplete()
        assertFalse(users.isUserLoggedIn())
        LoginRegisterViewModel(app).register("Ada", "ada@example.com", "other horse").test().settled()
            .assertError(AccountAlreadyExistsException::class.java)
        // a profane name is refused before the format checks, as a plain error
        LoginRegisterViewModel(app).register("Crap-Man", "cm@example.com", "long enough").test().settled()
            .assertErrorMessage("Profane name")
        // Neither refused registration signs anyone in.
        assertFalse(users.isUserLoggedIn())
    }
}
