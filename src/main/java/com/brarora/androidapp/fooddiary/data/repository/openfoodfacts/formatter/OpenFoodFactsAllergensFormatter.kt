/*
 * Turns raw allergen tags into AllergenTemplate objects: only "en:" tags are kept, blanks are
 * dropped, the prefix is cut and hyphens become spaces, so "en:tree-nuts" gives "tree nuts".
 */
package com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter

import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate

class OpenFoodFactsAllergensFormatter : OpenFoodFactsFormatter() {

    fun format(allergens: List<String>): List<AllergenTemplate> {
        val formattedAllergens = allergens
            .keepEnglishTags()
            .asSequence()
            .filter { it.isNotBlank() }
            .map { it.removeTag() }
            .map { it.replaceHyphens() }
            .map { AllergenTemplate(it) }
            .toList()

        return formattedAllergens
    }

}
