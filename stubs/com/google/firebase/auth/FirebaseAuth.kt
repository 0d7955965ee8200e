// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not served here:
// local accounts kept in the app's files dir (firebase_auth_accounts.json): email + password accounts
// (the password kept as a salted PBKDF2 hash), anonymous accounts, and Google / Facebook accounts
// signed in with the tokens the local Google / Facebook stand-ins hand out. The signed-in user is kept
// in the same file, so it survives a restart. Each call answers with a Task whose work and listeners
// run on the main looper, as the real tasks' listeners do.
package com.google.firebase.auth

import android.util.Base64
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.firebase.FirebaseApp
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.security.SecureRandom
import java.util.IdentityHashMap
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.PBEKeySpec

class FirebaseAuth private constructor(private val store: File) {

    private val accounts: JSONObject =
        if (store.exists()) JSONObject(store.readText()) else JSONObject().put(USERS, JSONArray())

    val currentUser: FirebaseUser?
        get() = accounts.optString(CURRENT).takeIf { it.isNotEmpty() }
            ?.let { uid -> findUser { it.getString(UID) == uid } }
            ?.let { FirebaseUser(it) }

    val uid: String?
        get() = currentUser?.uid

    fun createUserWithEmailAndPassword(email: String, password: String): Task<AuthResult> = signIn {
        if (findByEmail(email) != null) {
            throw FirebaseAuthException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account.")
        }
        val salt = ByteArray(16).also { random.nextBytes(it) }
        newUser(false)
            .put(EMAIL, email.trim())
            .put(SALT, encode(salt))
            .put(PASSWORD, encode(hash(password, salt)))
            .put(PROVIDERS, JSONArray().put(provider(PASSWORD_PROVIDER, email.trim())))
    }

    fun signInWithEmailAndPassword(email: String, password: String): Task<AuthResult> = signIn {
        val user = findByEmail(email)
            ?: throw FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
        if (!user.has(PASSWORD) ||
            encode(hash(password, Base64.decode(user.getString(SALT), Base64.NO_WRAP))) != user.getString(PASSWORD)
        ) {
            throw FirebaseAuthException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password.")
        }
        user
    }

    /**
     * An anonymous user already signed in stays that user; otherwise a new anonymous account is made.
     */
    fun signInAnonymously(): Task<AuthResult> = signIn {
        currentUser?.takeIf { it.isAnonymous }?.let { current -> findUser { it.getString(UID) == current.uid } }
            ?: newUser(true)
    }

    /**
     * The credential's token names the provider's account (see [AuthCredential]); the first sign-in
     * with that account makes a new user, later ones sign that user in again.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> = signIn {
        val profile = credential.profile()
        val providerUid = profile.getString("sub")
        findUser { user -> user.getJSONArray(PROVIDERS).objects().any { it.getString(PROVIDER_ID) == credential.provider && it.getString(UID) == providerUid } }
            ?: newUser(false).apply {
                profile.optString("email").takeIf { it.isNotEmpty() }?.let { put(EMAIL, it) }
                profile.optString("name").takeIf { it.isNotEmpty() }?.let { put(DISPLAY_NAME, it) }
                put(PROVIDERS, JSONArray().put(provider(credential.provider, providerUid)))
            }
    }

    /**
     * There is no mail service here: for a known address the reset mail is written to the log.
     */
    fun sendPasswordResetEmail(email: String): Task<Void> = Tasks.call<Void> {
        findByEmail(email)
            ?: throw FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier.")
        Log.i(TAG, "Password reset mail sent to $email")
        null
    }

    fun signOut() {
        accounts.remove(CURRENT)
        save()
    }

    private fun signIn(block: () -> JSONObject): Task<AuthResult> = Tasks.call {
        val user = block()
        accounts.put(CURRENT, user.getString(UID))
        save()
        AuthResult(FirebaseUser(user))
    }

    private fun newUser(anonymous: Boolean): JSONObject {
        val uid = (1..28).map { UID_CHARS[random.nextInt(UID_CHARS.length)] }.joinToString("")
        val user = JSONObject().put(UID, uid).put(ANONYMOUS, anonymous).put(PROVIDERS, JSONArray())
        accounts.getJSONArray(USERS).put(user)
        return user
    }

    private fun findUser(predicate: (JSONObject) -> Boolean): JSONObject? =
        accounts.getJSONArray(USERS).objects().firstOrNull(predicate)

    private fun findByEmail(email: String): JSONObject? =
        findUser { it.optString(EMAIL).equals(email.trim(), ignoreCase = true) }

    private fun provider(providerId: String, uid: String) = JSONObject().put(PROVIDER_ID, providerId).put(UID, uid)

    private fun hash(password: String, salt: ByteArray): ByteArray =
        SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
            .generateSecret(PBEKeySpec(password.toCharArray(), salt, 10000, 256))
            .encoded

    private fun encode(bytes: ByteArray) = Base64.encodeToString(bytes, Base64.NO_WRAP)

    private fun save() {
        store.writeText(accounts.toString())
    }

    companion object {
        private const val TAG = "FirebaseAuth"
        private const val FILE_NAME = "firebase_auth_accounts.json"
        private const val UID_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789"
        private const val PASSWORD_PROVIDER = "password"
        internal const val USERS = "users"
        internal const val CURRENT = "currentUid"
        internal const val UID = "uid"
        internal const val EMAIL = "email"
        internal const val DISPLAY_NAME = "displayName"
        internal const val ANONYMOUS = "anonymous"
        internal const val PASSWORD = "passwordHash"
        internal const val SALT = "passwordSalt"
        internal const val PROVIDERS = "providers"
        internal const val PROVIDER_ID = "providerId"

        private val random = SecureRandom()
        private val instances = IdentityHashMap<FirebaseApp, FirebaseAuth>()

        /**
         * One instance per FirebaseApp, as in the real library.
         */
        @JvmStatic
        @Synchronized
        fun getInstance(): FirebaseAuth = FirebaseApp.getInstance().let { app ->
            instances.getOrPut(app) { FirebaseAuth(File(app.applicationContext.filesDir, FILE_NAME)) }
        }
    }
}

internal fun JSONArray.objects(): List<JSONObject> = (0 until length()).map { getJSONObject(it) }

internal fun JSONObject.stringOrNull(key: String): String? = if (has(key)) getString(key) else null
