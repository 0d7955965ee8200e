/*
 * Validates sign-up input, then creates the account in two ordered repository steps: the email
 * account first, then the user record keyed by the new account's UUID.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.app.Application

import com.brarora.androidapp.fooddiary.util.validator.DefaultProfanityValidator

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class LoginRegisterViewModel(application: Application) : LoginViewModel(application) {
    private val profanityValidator = DefaultProfanityValidator()

    fun register(displayName: String, email: String, password: String): Completable {
        // Profanity is checked first, so a profane name fails with a plain Exception even when
        // other fields are invalid.
        if (profanityValidator.containsProfanity(displayName)) {
            return Completable.error(Exception("Profane name"))
        } else if (isDisplayNameValid(displayName) && isEmailValid(email) && isPasswordValid(password)) {
            return authRepo.createEmailAccount(email, password)
                    .andThen(Completable.defer {
                        authRepo.createEmptyUser(displayName, email, authRepo.getCurrentUserUuid()!!)
                    })
                    .doOnComplete { logLoginFinished() }
                    .subscribeOn(Schedulers.io())
        } else {
            return Completable.error(InvalidDataException())
        }
    }
}
