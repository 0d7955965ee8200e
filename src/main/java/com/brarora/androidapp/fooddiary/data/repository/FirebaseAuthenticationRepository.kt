/*
 * Wraps Firebase Authentication sign-up, sign-in, password reset and sign-out as RxJava
 * Completables, and writes user profile records under the users path of the Realtime Database.
 * Each method's work starts only when its returned Completable is subscribed. Task callbacks turn
 * success into onComplete and failure into onError. createUser reads the currently signed-in user,
 * so one of the login or create methods must have succeeded first. The constructor defaults take
 * the application context and the Firebase singletons, and callers can pass other instances
 * instead.
 */
package com.brarora.androidapp.fooddiary.data.repository

import android.app.Activity
import android.content.Context
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.FirebaseDatabasePaths.USERS
import com.brarora.androidapp.fooddiary.domain.repository.AuthenticationRepository
import com.brarora.androidapp.fooddiary.presentation.intro.login.AccountAlreadyExistsException
import com.brarora.androidapp.fooddiary.presentation.intro.login.InvalidDataException
import com.brarora.androidapp.fooddiary.presentation.intro.login.LoginOperationFailed
import com.brarora.androidapp.fooddiary.presentation.intro.login.Platform
import com.brarora.androidapp.fooddiary.presentation.intro.login.UserDatabaseException
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.firebase.auth.FacebookAuthProvider
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.database.FirebaseDatabase
import io.reactivex.Completable

class FirebaseAuthenticationRepository(
        private val context: Context = BaseApplication.appContext,
        private val auth: FirebaseAuth = FirebaseAuth.getInstance(),
        private val database: FirebaseDatabase = FirebaseDatabase.getInstance()
) : AuthenticationRepository {

    override fun createEmailAccount(email: String, password: String) = Completable.create { emitter ->
        auth.createUserWithEmailAndPassword(email, password)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        emitter.onComplete()
                    } else {
                        // Any failure of account creation is reported as
                        // AccountAlreadyExistsException, whatever the task's own exception was.
                        emitter.onError(AccountAlreadyExistsException())
                    }
                }
    }

    override fun createEmptyUser(displayName: String, email: String, uuid: String) = Completable.create { emitter ->

        data class User(
                val displayName: String,
                val email: String,
                val uuid: String,
                val photo: String = "",
                val thumbnail: String = "",
                val stars: HashMap<String, Boolean> = HashMap(),
                val isTopContributor: Boolean = false,
                val isShadowBanned: Boolean = false
        )

        // Only the three arguments are filled in; the written record gets empty photo and
        // thumbnail strings, an empty stars map and both flags false, each property becoming a
        // child key.
        val user = User(displayName, email, uuid)
        FirebaseDatabase.getInstance().getReference(USERS).child(uuid).setValue(user)
        // onComplete follows setValue directly; the result of the database write itself is not
        // observed here.
        emitter.onComplete()
    }

    override fun createUser(platform: Platform) = Completable.create { emitter ->
        val fbUser = auth.currentUser
        if (fbUser != null) {
            // Each field is written as its own child of users/<uid> through separate setValue
            // calls rather than as one object.
            val databaseReference = database.getReference(USERS).child(fbUser.uid)
            databaseReference.child("displayName").setValue(when (platform) {
                Platform.GOOGLE -> fbUser.displayName
                Platform.FACEBOOK -> fbUser.displayName
                Platform.TWITTER -> fbUser.displayName
                // An anonymous user has no provider display name, so the localized guest string is
                // stored instead.
                Platform.ANONYMOUS -> context.getString(R.string.guest)
            })
            databaseReference.child("email").setValue(fbUser.email)
            // When photoUrl is null, an empty string is stored.
            databaseReference.child("thumbnail").setValue(fbUser.photoUrl?.toString() ?: "")
            databaseReference.child("uuid").setValue(fbUser.uid)

            // Only FACEBOOK and GOOGLE write a photo child; ANONYMOUS leaves it unset.
            if (platform == Platform.FACEBOOK) {
                val profileList = fbUser.providerData
                for (profile in profileList) {
                    // The provider entry with this id carries the Facebook user id that builds the
                    // 500-pixel picture address; if several entries matched, the last write would
                    // win.
                    if ("facebook.com" == profile.providerId) {
                        val facebookUserId = profile.uid
                        databaseReference.child("photo").setValue("https://graph.facebook.com/" + facebookUserId + "/picture?height=500")
                    }
                }
            } else if (platform == Platform.GOOGLE) {
                // Ask for the larger version of the Google profile picture
                val url = fbUser.photoUrl?.toString()?.replace("s96-c/photo.jpg", "s500-c/photo.jpg") ?: ""
                // For example, a URL ending in s96-c/photo.jpg is stored ending in
                // s500-c/photo.jpg; a URL without that suffix is stored unchanged and a null one
                // as an empty string.
                databaseReference.child("photo").setValue(url)
            } else if (platform == Platform.TWITTER) {
                throw NotImplementedError()
            }
            emitter.onComplete()
        }
        // The current user is read again here; when nobody is signed in the block above is skipped
        // and the subscriber receives UserDatabaseException.
        if (auth.currentUser == null) {
            emitter.onError(UserDatabaseException())
        }
    }

    override fun login(email: String, password: String) = Completable.create { emitter ->
        auth.signInWithEmailAndPassword(email, password)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        emitter.onComplete()
                    } else {
                        // Every sign-in failure, whatever its cause, surfaces as
                        // InvalidDataException.
                        emitter.onError(InvalidDataException())
                    }
                }
    }

    override fun facebookLogin(activity: Activity, accessToken: AccessToken) = Completable.create { emitter ->
        val credential = FacebookAuthProvider.getCredential(accessToken.token)
        // Passing the activity scopes the listener to that activity's lifecycle, so the callback
        // is removed if the activity stops first.
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        emitter.onComplete()
                    } else {
                        val exception = task.exception
                        if (exception != null) {
                            // The failure is logged to Crashlytics and then passed on unchanged to
                            // the subscriber.
                            FirebaseCrashlytics.getInstance().recordException(exception)
                            emitter.onError(exception)
                        }
                    }
                }
    }

    override fun googleLogin(activity: Activity, account: GoogleSignInAccount) = Completable.create { emitter ->
        val credential = GoogleAuthProvider.getCredential(account.idToken, null)
        auth.signInWithCredential(credential)
                .addOnCompleteListener(activity) { task ->
                    if (task.isSuccessful) {
                        emitter.onComplete()
                    } else {
                        val exception = task.exception
                        if (exception != null) {
                            FirebaseCrashlytics.getInstance().recordException(exception)
                            emitter.onError(exception)
                        }
                    }
                }
    }

    override fun anonymousLogin(activity: Activity): Completable = Completable.create { emitter ->
        auth.signInAnonymously().addOnCompleteListener(activity) { task ->
            if (task.isSuccessful) {
                emitter.onComplete()
            } else {
                val exception = task.exception
                if (exception != null) {
                    FirebaseCrashlytics.getInstance().recordException(exception)
                    emitter.onError(exception)
                }
            }
        }
    }

    override fun sendForgotPasswordEmail(email: String) = Completable.create { emitter ->
        auth.sendPasswordResetEmail(email)
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        emitter.onComplete()
                    } else {
                        // The message names which operation failed, since this exception type is
                        // shared with other flows.
                        emitter.onError(LoginOperationFailed("Forgot Password"))
                    }
                }
    }

    override fun signOut() = Completable.create { emitter ->
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut()
        }

        val gso = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).build()
        // Google sign-out is started but its task is not awaited before completing.
        GoogleSignIn.getClient(context, gso).signOut()

        // Clears the Firebase user, after which getCurrentUserUuid returns null.
        auth.signOut()

        emitter.onComplete()
    }

    /**
     * Null when no user is signed in.
     */
    override fun getCurrentUserUuid() = auth.currentUser?.uid

}
