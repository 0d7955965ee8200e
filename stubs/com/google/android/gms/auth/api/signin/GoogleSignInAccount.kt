// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignInAccount (play-services-auth, a
// sign-in service, is not used here): the local Google account the sign-in hands back. Its ID token
// is an unsigned JWT-style token (header.payload.) naming the account, which the FirebaseAuth
// stand-in reads.
package com.google.android.gms.auth.api.signin

class GoogleSignInAccount internal constructor(
    val id: String,
    val email: String?,
    val displayName: String?,
    val idToken: String?,
)
