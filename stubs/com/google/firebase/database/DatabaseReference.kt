// Stand-in for the Firebase Realtime Database (firebase-database), which is not served here:
// a location in the local tree. See FirebaseDatabase.kt.
package com.google.firebase.database

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class DatabaseReference internal constructor(
        private val database: FirebaseDatabase,
        private val path: List<String>
) {

    fun child(pathString: String) = DatabaseReference(database, path + FirebaseDatabase.segments(pathString))

    /**
     * Stores the value here, replacing what was stored: null removes the node; objects are stored
     * by their property names. The write is done when this returns.
     */
    fun setValue(value: Any?): Task<Void> {
        database.write(path, value)
        return Tasks.forResult(null)
    }

    fun removeValue(): Task<Void> = setValue(null)

    /**
     * The listener gets the current value, then the new value after every change, on the main
     * thread, until it is removed.
     */
    fun addValueEventListener(listener: ValueEventListener): ValueEventListener {
        database.addListener(path, listener, single = false)
        return listener
    }

    /**
     * The listener gets the current value once, on the main thread.
     */
    fun addListenerForSingleValueEvent(listener: ValueEventListener) {
        database.addListener(path, listener, single = true)
    }

    fun removeEventListener(listener: ValueEventListener) {
        database.removeListener(path, listener)
    }

    override fun toString() = "/" + path.joinToString("/")
}
