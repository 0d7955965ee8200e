// Stand-in for com.google.firebase.auth.FirebaseAuthException (firebase-auth is not served here): a
// failed call of the FirebaseAuth stand-in, with the real library's error code (ERROR_WRONG_PASSWORD,
// ERROR_USER_NOT_FOUND, ERROR_EMAIL_ALREADY_IN_USE, ERROR_INVALID_CREDENTIAL).
package com.google.firebase.auth

import com.google.firebase.FirebaseException

open class FirebaseAuthException(val errorCode: String, message: String) : FirebaseException(message)
