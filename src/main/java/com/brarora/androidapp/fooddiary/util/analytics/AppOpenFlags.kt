/*
 * Tests launch intents for marker extras; only the presence of each key is checked, never its
 * value.
 */
package com.brarora.androidapp.fooddiary.util.analytics

import android.content.Intent

object AppOpenFlags {
    fun isStartedFromFCMNotification(intent: Intent): Boolean {
        return intent.hasExtra("from")
    }

    fun isStartedFromDynamicLink(intent: Intent): Boolean {
        return intent.hasExtra("com.google.firebase.dynamiclinks.DYNAMIC_LINK_DATA")
    }
}
