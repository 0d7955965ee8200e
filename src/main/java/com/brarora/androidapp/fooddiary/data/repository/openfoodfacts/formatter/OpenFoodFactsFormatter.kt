/*
 * Protected helpers that the subclasses chain to clean language-prefixed tags.
 */
package com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter

abstract class OpenFoodFactsFormatter {

    protected fun List<String>.keepEnglishTags() = this.filter {
        it.startsWith("en:")
    }

    /**
     * Takes the text after the last colon, so "en:milk" yields "milk".
     */
    protected fun String.removeTag() = this.split(":").last()

    protected fun String.replaceHyphens() = this.replace(oldValue = "-", newValue = " ")

}
