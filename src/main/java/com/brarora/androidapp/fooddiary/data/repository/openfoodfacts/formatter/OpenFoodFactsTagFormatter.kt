/*
 * Cleans tag lists the same way as the allergen formatter but returns plain strings: only "en:"
 * entries are kept, the prefix is removed and hyphens become spaces.
 */
package com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter

class OpenFoodFactsTagFormatter : OpenFoodFactsFormatter() {

    fun format(tags: List<String>): List<String> {
        val formattedTags = tags
            .keepEnglishTags()
            .filter { it.isNotBlank() }
            .map {
                it
                    .removeTag()
                    .replaceHyphens()
            }

        return formattedTags
    }

}
