/*
 * Holds the input checks, localized error texts and completion analytics shared by the login
 * screens. It is an open AndroidViewModel whose repository and analytics manager have default
 * implementations but can be passed in. Subclasses reach the repository through the protected
 * authRepo and report a finished login through logLoginFinished.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.app.Application
import android.util.Patterns
import androidx.lifecycle.AndroidViewModel
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.FirebaseAuthenticationRepository
import com.brarora.androidapp.fooddiary.domain.repository.AuthenticationRepository
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager

open class LoginViewModel(
        application: Application,
        protected val authRepo: AuthenticationRepository = FirebaseAuthenticationRepository(application),
        private val analyticsManager: AnalyticsManager = AnalyticsManager.default
) : AndroidViewModel(application) {

    fun isDisplayNameValid(displayName: String): Boolean {
        return !displayName.isBlank()
    }

    fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    fun isPasswordValid(password: String): Boolean {
        // Length counts chars, so "abcdefgh" (8) passes, while eight spaces fail the blank check
        // even though their length is 8.
        return !password.isBlank() && password.length >= 8
    }

    /**
     * These getters call getString on every access, so the text is not cached and comes from the
     * current resources.
     */
    val displayInvalidString: String
        get() = getApplication<Application>().getString(R.string.login_display_name_invalid)

    val emailInvalidString: String
        get() = getApplication<Application>().getString(R.string.login_email_invalid)

    val passwordInvalidString: String
        get() = getApplication<Application>().getString(R.string.login_password_invalid)

    fun logLoginFinished() {
        analyticsManager.logEvent("loginCompleted")
    }


}
