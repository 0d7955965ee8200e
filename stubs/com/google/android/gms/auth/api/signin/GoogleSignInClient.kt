// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInClient (play-services-auth, a
// sign-in service, is not used here). The sign-in intent opens SignInHubActivity, which answers at
// once with the device's local Google account (made once and kept in the app's preferences); the
// intent itself carries that account, so GoogleSignIn.getSignedInAccountFromIntent can read the
// result.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.util.Base64
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import org.json.JSONObject
import java.security.SecureRandom

class GoogleSignInClient internal constructor(
    private val context: Context,
    private val options: GoogleSignInOptions,
) {

    val signInIntent: Intent
        get() {
            val prefs = GoogleSignIn.prefs(context)
            val id = prefs.getString(ACCOUNT_ID, null)
                ?: (1..21).map { random.nextInt(10) }.joinToString("").also { prefs.edit().putString(ACCOUNT_ID, it).apply() }
            val name = "Google user"
            val email = "google-$id@localhost"
            val intent = Intent(context, SignInHubActivity::class.java)
                .putExtra(GoogleSignIn.EXTRA_ID, id)
                .putExtra(GoogleSignIn.EXTRA_NAME, name)
            if (options.requestEmail) intent.putExtra(GoogleSignIn.EXTRA_EMAIL, email)
            options.serverClientId?.let { audience ->
                val payload = JSONObject().put("sub", id).put("aud", audience).put("name", name)
                if (options.requestEmail) payload.put("email", email)
                intent.putExtra(GoogleSignIn.EXTRA_ID_TOKEN, encode("{\"alg\":\"none\"}") + "." + encode(payload.toString()) + ".")
            }
            return intent
        }

    /**
     * No sign-in session is kept beside the local account, so there is nothing to end.
     */
    fun signOut(): Task<Void> = Tasks.forResult(null)

    private fun encode(text: String) =
        Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)

    private companion object {
        const val ACCOUNT_ID = "localAccountId"
        val random = SecureRandom()
    }
}
