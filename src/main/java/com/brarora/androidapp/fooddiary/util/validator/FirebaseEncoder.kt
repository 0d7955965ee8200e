package com.brarora.androidapp.fooddiary.util.validator

/**
 * Encode and Decode Method for the Firebase DB
 *
 */
interface FirebaseEncoder {

    fun isValidFirebaseString(input: String): Boolean

    fun encodeString(input: String): String
    /**
     * Reverses the token substitution done by encodeString.
     */
    fun decodeString(input: String): String
}
