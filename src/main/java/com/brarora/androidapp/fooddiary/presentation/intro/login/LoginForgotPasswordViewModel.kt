/*
 * Checks the email locally first. The reset-email Completable is subscribed only after that check
 * completes, so an invalid address fails with InvalidDataException before any request is made.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.app.Application
import io.reactivex.Completable

class LoginForgotPasswordViewModel(application: Application) : LoginViewModel(application) {

    fun forgotPassword(
        email: String
    ): Completable = Completable.create {
        if (isEmailValid(email)) {
            it.onComplete()
        } else {
            it.onError(InvalidDataException())
        }
    }
        .andThen(authRepo.sendForgotPasswordEmail(email))
}
