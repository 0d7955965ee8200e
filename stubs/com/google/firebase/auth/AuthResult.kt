// Stand-in for com.google.firebase.auth.AuthResult (firebase-auth is not served here): the user a
// sign-in of the FirebaseAuth stand-in ended with.
package com.google.firebase.auth

class AuthResult internal constructor(val user: FirebaseUser?)
