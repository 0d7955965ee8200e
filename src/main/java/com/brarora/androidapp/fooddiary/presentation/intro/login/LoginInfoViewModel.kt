/*
 * Validates login input before any repository call: an invalid email or password fails at once
 * with InvalidDataException, while valid input logs in on an IO thread and logs completion.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.app.Application

import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers

class LoginInfoViewModel(application: Application) : LoginViewModel(application) {

    fun login(email: String, password: String): Completable {
        if (isEmailValid(email) && isPasswordValid(password)) {
            return authRepo.login(email, password)
                    .doOnComplete { logLoginFinished() }
                    .subscribeOn(Schedulers.io())
        } else {
            return Completable.error(InvalidDataException())
        }
    }
}
