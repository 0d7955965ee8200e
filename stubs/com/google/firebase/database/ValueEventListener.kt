// Stand-in for the Firebase Realtime Database (firebase-database), which is not served here:
// the listener of a node's value. See FirebaseDatabase.kt.
package com.google.firebase.database

interface ValueEventListener {

    fun onDataChange(snapshot: DataSnapshot)

    fun onCancelled(error: DatabaseError)
}
