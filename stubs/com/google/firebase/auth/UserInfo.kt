// Stand-in for com.google.firebase.auth.UserInfo (firebase-auth is not served here): an account's
// entry at one sign-in provider.
package com.google.firebase.auth

interface UserInfo {
    val uid: String
    val providerId: String
}
