/*
 * Adds Facebook, Google and guest sign-in to LoginViewModel for the welcome screen. Each login
 * method chains three steps into one Completable that the fragment subscribes to: the provider
 * sign-in on authRepo, then creating the user record tagged with its Platform, then the completion
 * analytics event.
 */
package com.brarora.androidapp.fooddiary.presentation.intro.login

import android.app.Activity
import android.app.Application
import com.brarora.androidapp.fooddiary.R
import com.facebook.AccessToken
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import io.reactivex.Completable

class LoginWelcomeViewModel(application: Application) : LoginViewModel(application) {
    companion object {
        /**
         * Facebook read permissions handed to the LoginButton through permissionList.
         */
        private val PERMISSIONS = arrayListOf("email", "public_profile")
    }

    /**
     * Built once per view model; requestIdToken asks Google for an ID token for the client ID in
     * google_oauth_key, and requestEmail adds the email address to the returned account.
     */
    val googleSignInOptions: GoogleSignInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestIdToken(application.getString(R.string.google_oauth_key))
            .requestEmail()
            .build()

    val permissionList: ArrayList<String>
        get() = PERMISSIONS

    /**
     * andThen subscribes to the deferred createUser only after sign-in completes, so a failed
     * sign-in never creates a user, and the analytics event fires only when both steps succeed.
     */
    fun facebookLogin(activity: Activity, token: AccessToken): Completable {
        return authRepo.facebookLogin(activity, token)
                .andThen(Completable.defer { authRepo.createUser(Platform.FACEBOOK) })
                .doOnComplete { logLoginFinished() }
    }

    /**
     * Same chain as facebookLogin, with the user tagged Platform.GOOGLE.
     */
    fun googleLogin(activity: Activity, account: GoogleSignInAccount): Completable {
        return authRepo.googleLogin(activity, account)
                .andThen(Completable.defer { authRepo.createUser(Platform.GOOGLE) })
                .doOnComplete { logLoginFinished() }
    }

    /**
     * Same chain again, with the user tagged Platform.ANONYMOUS.
     */
    fun anonymousLogin(activity: Activity): Completable {
        return authRepo.anonymousLogin(activity)
                .andThen(Completable.defer { authRepo.createUser(Platform.ANONYMOUS) })
                .doOnComplete { logLoginFinished() }
    }
}
