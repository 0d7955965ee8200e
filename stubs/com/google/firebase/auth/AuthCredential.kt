// Stand-in for com.google.firebase.auth.AuthCredential (firebase-auth is not served here): a
// provider's token for FirebaseAuth.signInWithCredential. The local Google / Facebook stand-ins hand
// out unsigned JWT-style tokens (header.payload.) whose payload names the account at the provider
// ("sub", "email", "name"); the FirebaseAuth stand-in reads the account from it.
package com.google.firebase.auth

import android.util.Base64
import org.json.JSONObject

abstract class AuthCredential internal constructor(
    val provider: String,
    private val token: String?,
) {

    internal fun profile(): JSONObject {
        val payload = token?.split('.')?.getOrNull(1)
            ?: throw FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.")
        return try {
            JSONObject(String(Base64.decode(payload, Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)))
        } catch (e: Exception) {
            throw FirebaseAuthException("ERROR_INVALID_CREDENTIAL", "The supplied auth credential is malformed.")
        }
    }
}
