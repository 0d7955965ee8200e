// Stand-in for the Smartlook SDK (com.smartlook.android.core.api), which is not served here and
// whose session recording service can't be reached. Smartlook keeps the project key and whether
// start was called; nothing is recorded.
package com.smartlook.android.core.api

class Smartlook private constructor() {

    class Preferences {
        var projectKey: String? = null
    }

    val preferences = Preferences()

    private var started = false

    fun start() {
        started = true
    }

    companion object {
        @JvmStatic
        val instance = Smartlook()
    }
}
