package com.brarora.androidapp.fooddiary.util.validator

/** Tool for filtering profanity in images and text.
 *
 */
interface ProfanityValidator {
    /** Check the provided text contains profane language or not.
     *
     * @param input Text to test.
     *
     * @return with profanity or not.
     *
     */
    fun containsProfanity(input: String): Boolean

    /** Tests the given label to decide if it is considered profane.
     *
     * @param label
     *
     * @return with profanity or not.
     *
     */
    fun isLabelLikely(label: String): Boolean

    /** Tests the given image marking labels to decide if one of it is considered profane.
     *
     * @param labels
     *
     * @return if image labels are considered profane.
     *
     */
    fun isAnyLabelLikely(labels: List<String>): Boolean
}
