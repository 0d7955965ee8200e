// Stand-in for com.facebook.AccessToken (the Facebook SDK, a sign-in service, is not used here): the
// token of the local Facebook account, an unsigned JWT-style token (header.payload.) naming the
// account, which the FirebaseAuth stand-in reads. The current token is kept in the app's preferences,
// as the real SDK keeps it.
package com.facebook

import android.content.Context

class AccessToken(val token: String, val userId: String) {

    companion object {
        private const val TOKEN = "currentAccessToken"
        private const val USER_ID = "currentUserId"

        private fun prefs() = FacebookSdk.getApplicationContext().getSharedPreferences("facebook_local", Context.MODE_PRIVATE)

        @JvmStatic
        fun getCurrentAccessToken(): AccessToken? {
            val prefs = prefs()
            val token = prefs.getString(TOKEN, null) ?: return null
            return AccessToken(token, prefs.getString(USER_ID, null).orEmpty())
        }

        @JvmStatic
        fun setCurrentAccessToken(accessToken: AccessToken?) {
            prefs().edit().apply {
                if (accessToken == null) {
                    remove(TOKEN).remove(USER_ID)
                } else {
                    putString(TOKEN, accessToken.token).putString(USER_ID, accessToken.userId)
                }
            }.apply()
        }

        internal fun localPrefs() = prefs()
    }
}
