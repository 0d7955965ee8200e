package com.brarora.androidapp.fooddiary.constants

import java.io.Serializable

/**
 * Holds the extras the app was opened with (intent extras and link parameters, e.g.
 * "destination" = "stories" / "addMood" / "addFood" and a story "uuid") from the intro screens
 * until the main screen takes them.
 */
object AppOpenExtras {

    private val extras = HashMap<String, Serializable>()

    /**
     * Adds the entries; a key that is already held takes the new value.
     */
    fun update(newExtras: Map<String, Serializable>) {
        extras.putAll(newExtras)
    }

    /**
     * Hands back every held entry and forgets them, so each destination is handled once.
     */
    fun pop(): Map<String, Serializable> {
        val popped = HashMap(extras)
        extras.clear()
        return popped
    }
}
