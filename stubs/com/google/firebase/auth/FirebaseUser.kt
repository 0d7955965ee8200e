// Stand-in for com.google.firebase.auth.FirebaseUser (firebase-auth is not served here): a local
// account of the FirebaseAuth stand-in, read from its stored record.
package com.google.firebase.auth

import android.net.Uri
import org.json.JSONObject

class FirebaseUser internal constructor(record: JSONObject) {

    val uid: String = record.getString(FirebaseAuth.UID)

    val email: String? = record.stringOrNull(FirebaseAuth.EMAIL)

    val displayName: String? = record.stringOrNull(FirebaseAuth.DISPLAY_NAME)

    /**
     * The local accounts carry no profile picture.
     */
    val photoUrl: Uri? = null

    val isAnonymous: Boolean = record.getBoolean(FirebaseAuth.ANONYMOUS)

    /**
     * One entry per sign-in provider of the account ("password", "google.com", "facebook.com"),
     * with the account's id at that provider.
     */
    val providerData: List<UserInfo> = record.getJSONArray(FirebaseAuth.PROVIDERS).objects().map {
        ProviderInfo(it.getString(FirebaseAuth.UID), it.getString(FirebaseAuth.PROVIDER_ID))
    }

    private class ProviderInfo(override val uid: String, override val providerId: String) : UserInfo
}
