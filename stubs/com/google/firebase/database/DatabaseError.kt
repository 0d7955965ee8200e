// Stand-in for the Firebase Realtime Database (firebase-database), which is not served here:
// the error a listener is cancelled with, and its exception. See FirebaseDatabase.kt.
package com.google.firebase.database

class DatabaseError(val message: String) {

    fun toException() = DatabaseException(message)
}

class DatabaseException(message: String) : RuntimeException(message)
