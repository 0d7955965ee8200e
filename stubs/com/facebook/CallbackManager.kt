// Stand-in for com.facebook.CallbackManager (the Facebook SDK, a sign-in service, is not used here).
// The local login starts no Facebook screen (LoginButton answers directly), so no activity result
// is ever the SDK's: onActivityResult handles none.
package com.facebook

import android.content.Intent

interface CallbackManager {

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean

    object Factory {
        @JvmStatic
        fun create(): CallbackManager = object : CallbackManager {
            override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) = false
        }
    }
}
