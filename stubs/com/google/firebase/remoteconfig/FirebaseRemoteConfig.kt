// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig: firebase-config is served, but
// its server can't be had here, so its fetch never succeeds and the splash screen would never route.
// This one answers with the in-app defaults (setDefaultsAsync reads the <defaultsMap> XML resource):
// there is no server to fetch from, so fetchAndActivate succeeds with nothing new to activate. The
// typed getters parse the values as the real library does, with its static defaults ("", false, 0)
// for keys without a value.
package com.google.firebase.remoteconfig

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.xmlpull.v1.XmlPullParser
import java.util.IdentityHashMap

class FirebaseRemoteConfig private constructor(private val context: Context) {

    private val defaults = HashMap<String, String>()
    private var settings = FirebaseRemoteConfigSettings.Builder().build()

    fun setConfigSettingsAsync(settings: FirebaseRemoteConfigSettings): Task<Void> {
        this.settings = settings
        return Tasks.forResult(null)
    }

    /**
     * Reads <defaultsMap><entry><key>..</key><value>..</value></entry>..</defaultsMap>; the new
     * defaults replace the old ones.
     */
    fun setDefaultsAsync(resourceId: Int): Task<Void> {
        val entries = HashMap<String, String>()
        val parser = context.resources.getXml(resourceId)
        try {
            var tag: String? = null
            var key: String? = null
            var value: String? = null
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                when (parser.eventType) {
                    XmlPullParser.START_TAG -> tag = parser.name
                    XmlPullParser.TEXT -> when (tag) {
                        "key" -> key = parser.text
                        "value" -> value = parser.text
                    }
                    XmlPullParser.END_TAG -> {
                        if (parser.name == "entry") {
                            key?.let { entries[it] = value.orEmpty() }
                            key = null
                            value = null
                        }
                        tag = null
                    }
                }
            }
        } finally {
            parser.close()
        }
        defaults.clear()
        defaults.putAll(entries)
        return Tasks.forResult(null)
    }

    /**
     * Succeeds with false: there is no server, so no fetched config is activated and the defaults
     * stay in force.
     */
    fun fetchAndActivate(): Task<Boolean> = Tasks.forResult(false)

    fun getString(key: String): String = defaults[key] ?: ""

    fun getBoolean(key: String): Boolean = defaults[key]?.let { TRUE_VALUES.contains(it.lowercase()) } ?: false

    fun getLong(key: String): Long = defaults[key]?.trim()?.toLongOrNull() ?: 0L

    companion object {
        private val TRUE_VALUES = setOf("1", "true", "t", "yes", "y", "on")
        private val instances = IdentityHashMap<FirebaseApp, FirebaseRemoteConfig>()

        /**
         * One instance per FirebaseApp, as in the real library.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseRemoteConfig = FirebaseApp.getInstance().let { app ->
            instances.getOrPut(app) { FirebaseRemoteConfig(app.applicationContext) }
        }
    }
}
