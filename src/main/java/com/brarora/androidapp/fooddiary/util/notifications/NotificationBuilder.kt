/*
 * Contract for posting a notification with an id that, when tapped, opens the destination activity
 * carrying the given extras.
 */
package com.brarora.androidapp.fooddiary.util.notifications

import android.app.Activity
import android.content.Context

interface NotificationBuilder {
    fun build(
        title: String,
        content: String,
        destination: Class<out Activity>,
        id: Int,
        context: Context,
        vararg extras: Pair<String, Any>
    )
}
