// Stand-in for the Facebook SDK (com.facebook.android:facebook-android-sdk), a sign-in and app-events
// service not used here: keeps the application context the SDK is started with.
package com.facebook

import android.content.Context

object FacebookSdk {

    private var applicationContext: Context? = null

    @JvmStatic
    fun sdkInitialize(context: Context) {
        applicationContext = context.applicationContext
    }

    /**
     * Throws until sdkInitialize has run, as the real SDK does.
     */
    @JvmStatic
    fun getApplicationContext(): Context =
        applicationContext ?: throw FacebookException("The SDK has not been initialized, make sure to call FacebookSdk.sdkInitialize() first.")
}
