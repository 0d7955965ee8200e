// Stand-in for the sign-in screen of play-services-auth (a sign-in service, not used here): answers
// at once with the local Google account its intent carries (see GoogleSignInClient). It needs its
// <activity> entry in the manifest, as the real library's manifest gives it.
package com.google.android.gms.auth.api.signin.internal

import android.app.Activity
import android.content.Intent
import android.os.Bundle

class SignInHubActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_OK, Intent().putExtras(intent))
        finish()
    }
}
