/*
 * Contract for account operations: email, Google, Facebook and anonymous sign-in, sign-out,
 * password-reset mail and account creation. Each one is reported as a Completable, which signals
 * only success or error. The social and anonymous logins take an Activity alongside their
 * credential.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import android.app.Activity
import com.brarora.androidapp.fooddiary.presentation.intro.login.Platform
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import io.reactivex.Completable

interface AuthenticationRepository {

    fun login(email: String, password: String): Completable

    fun googleLogin(activity: Activity, account: GoogleSignInAccount): Completable

    fun facebookLogin(activity: Activity, accessToken: AccessToken): Completable

    fun anonymousLogin(activity: Activity): Completable

    fun signOut(): Completable

    fun sendForgotPasswordEmail(email: String): Completable

    fun createEmptyUser(displayName: String, email: String, uuid: String): Completable

    fun createEmailAccount(email: String, password: String): Completable

    /**
     * The return type is nullable, so callers must handle the case of no current user.
     */
    fun getCurrentUserUuid(): String?

    fun createUser(platform: Platform): Completable
}
