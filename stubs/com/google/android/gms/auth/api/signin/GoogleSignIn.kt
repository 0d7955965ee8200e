// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth, a sign-in
// service, is not used here): the client, and the account read back from the sign-in result.
package com.google.android.gms.auth.api.signin

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.Status
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

object GoogleSignIn {

    internal const val EXTRA_ID = "googleSignInAccountId"
    internal const val EXTRA_NAME = "googleSignInAccountName"
    internal const val EXTRA_EMAIL = "googleSignInAccountEmail"
    internal const val EXTRA_ID_TOKEN = "googleSignInAccountIdToken"

    /**
     * The status code the real library gives a cancelled sign-in (GoogleSignInStatusCodes.SIGN_IN_CANCELLED).
     */
    private const val SIGN_IN_CANCELLED = 12501

    @JvmStatic
    fun getClient(context: Context, options: GoogleSignInOptions) = GoogleSignInClient(context.applicationContext, options)

    /**
     * A result without an account (the sign-in screen was left) fails with ApiException.
     */
    @JvmStatic
    fun getSignedInAccountFromIntent(data: Intent?): Task<GoogleSignInAccount> {
        val id = data?.getStringExtra(EXTRA_ID)
            ?: return Tasks.forException(ApiException(Status(SIGN_IN_CANCELLED)))
        return Tasks.forResult(
            GoogleSignInAccount(
                id,
                data.getStringExtra(EXTRA_EMAIL),
                data.getStringExtra(EXTRA_NAME),
                data.getStringExtra(EXTRA_ID_TOKEN)
            )
        )
    }

    internal fun prefs(context: Context): SharedPreferences =
        context.getSharedPreferences("google_sign_in_local", Context.MODE_PRIVATE)
}
