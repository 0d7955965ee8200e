// Stand-in for com.facebook.login.LoginManager (the Facebook SDK, a sign-in service, is not used
// here): logs in with the device's local Facebook account (made once and kept in the app's
// preferences) without a Facebook screen, and logs out.
package com.facebook.login

import android.os.Handler
import android.os.Looper
import android.util.Base64
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import org.json.JSONObject
import java.security.SecureRandom

class LoginManager private constructor() {

    /**
     * The token goes to the callback on the main looper, as the real login's result does.
     */
    internal fun logIn(permissions: List<String>, callback: FacebookCallback<LoginResult>?) {
        val prefs = AccessToken.localPrefs()
        val id = prefs.getString(ACCOUNT_ID, null)
            ?: (1..15).map { random.nextInt(10) }.joinToString("").also { prefs.edit().putString(ACCOUNT_ID, it).apply() }
        val payload = JSONObject().put("sub", id).put("name", "Facebook user")
        if ("email" in permissions) payload.put("email", "facebook-$id@localhost")
        val accessToken = AccessToken(encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".", id)
        AccessToken.setCurrentAccessToken(accessToken)
        Handler(Looper.getMainLooper()).post { callback?.onSuccess(LoginResult(accessToken)) }
    }

    fun logOut() {
        AccessToken.setCurrentAccessToken(null)
    }

    private fun encode(text: String) =
        Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    companion object {
        private const val ACCOUNT_ID = "localAccountId"
        private val random = SecureRandom()
        private val instance = LoginManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
