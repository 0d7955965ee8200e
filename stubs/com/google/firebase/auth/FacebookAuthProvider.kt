// Stand-in for com.google.firebase.auth.FacebookAuthProvider (firebase-auth is not served here):
// makes the credential from the access token of the local Facebook login stand-in.
package com.google.firebase.auth

class FacebookAuthProvider private constructor() {
    companion object {
        const val PROVIDER_ID = "facebook.com"

        @JvmStatic
        fun getCredential(accessToken: String): AuthCredential = FacebookAuthCredential(accessToken)
    }
}

class FacebookAuthCredential internal constructor(accessToken: String) : AuthCredential(FacebookAuthProvider.PROVIDER_ID, accessToken)
