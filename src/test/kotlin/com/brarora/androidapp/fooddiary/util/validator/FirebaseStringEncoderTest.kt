/*
 * Round-trips a food name through FirebaseStringEncoder, checking the exact encoded form and its
 * decoding.
 */
package com.brarora.androidapp.fooddiary.util.validator

import org.junit.Assert.assertEquals
import org.junit.Test

class FirebaseStringEncoderTest {

    @Test
    fun forbiddenKeyCharactersAreEncodedAndDecoded() {
        val encoder = FirebaseStringEncoder()
        // The escape gives a literal dollar sign; the ampersand and spaces pass through the
        // encoder unchanged.
        val name = "Mac & Cheese v1.5 [XL] #2 / \$3"
        val encoded = encoder.encodeString(name)
        assertEquals("Mac & Cheese v1<dot>5 <sqopen>XL<sqclose> <hash>2 <slash> <dollar>3", encoded)
        assertEquals(name, encoder.decodeString(encoded))
    }
}
