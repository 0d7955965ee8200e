/*
 * Checks and escapes strings for use in the Firebase database: encoding swaps the six characters .
 * $ [ ] # / for angle-bracket tokens, and decoding swaps them back.
 */
package com.brarora.androidapp.fooddiary.util.validator

/**
 * Firebase String can only be created in a specific way.
 * All String that are going to be used for Firebase must be encoded.
 */
class FirebaseStringEncoder : FirebaseEncoder {

    override fun isValidFirebaseString(input: String): Boolean {
        // Both patterns must match the whole input: a letter, an optional underscore, then one or
        // more letters, digits or spaces, with no two whitespace characters in a row; "ab c"
        // passes, "a" and "a  b" fail.
        return "[a-zA-Z](?:_?[a-zA-Z0-9 ]+)".toRegex().matches(input) and
            "^((?!\\s{2}).)*$".toRegex().matches(input)
    }

    /**
     * No token contains any of the six source characters, so a later replacement never alters an
     * earlier one's output.
     */
    override fun encodeString(input: String): String {
        return input
            .replace(".", DOT_ENCODE)
            .replace("$", DOLLAR_ENCODE)
            .replace("[", SQBRACKET_OPEN_ENCODE)
            .replace("]", SQBRACKET_CLOSE_ENCODE)
            .replace("#", HASH_ENCODE)
            .replace("/", SLASH_ENCODE)
    }

    /**
     * Decoding equals the original input only when that input held none of the token texts, such
     * as <dot>.
     */
    override fun decodeString(input: String): String {
        return input
            .replace(DOT_ENCODE, ".")
            .replace(DOLLAR_ENCODE, "$")
            .replace(SQBRACKET_OPEN_ENCODE, "[")
            .replace(SQBRACKET_CLOSE_ENCODE, "]")
            .replace(HASH_ENCODE, "#")
            .replace(SLASH_ENCODE, "/")
    }

    companion object {

        // Encoding Handling
        private const val DOT_ENCODE = "<dot>"
        private const val DOLLAR_ENCODE = "<dollar>"
        private const val SQBRACKET_OPEN_ENCODE = "<sqopen>"
        private const val SQBRACKET_CLOSE_ENCODE = "<sqclose>"
        private const val HASH_ENCODE = "<hash>"
        private const val SLASH_ENCODE = "<slash>"
    }
}
