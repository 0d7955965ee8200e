// Stand-in for com.google.firebase.auth.GoogleAuthProvider (firebase-auth is not served here): makes
// the credential from the ID token of the local Google sign-in stand-in.
package com.google.firebase.auth

class GoogleAuthProvider private constructor() {
    companion object {
        const val PROVIDER_ID = "google.com"

        @JvmStatic
        fun getCredential(idToken: String?, accessToken: String?): AuthCredential = GoogleAuthCredential(idToken)
    }
}

class GoogleAuthCredential internal constructor(idToken: String?) : AuthCredential(GoogleAuthProvider.PROVIDER_ID, idToken)
