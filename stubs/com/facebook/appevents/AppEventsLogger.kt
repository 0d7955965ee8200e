// Stand-in for com.facebook.appevents.AppEventsLogger (the Facebook SDK, an app-events service, is not
// used here): plain, the activation goes to the log.
package com.facebook.appevents

import android.app.Application
import android.util.Log

class AppEventsLogger private constructor() {
    companion object {
        @JvmStatic
        fun activateApp(application: Application) {
            Log.d("AppEventsLogger", "App activated: ${application.packageName}")
        }
    }
}
