/*
 * Keeps a product name up to its first comma, so "Cola, 330 ml" gives "Cola". Blank names throw
 * IllegalStateException.
 */
package com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter

class OpenFoodFactsNameFormatter {

    fun format(name: String): String {
        if (name.isBlank()) {
            throw IllegalStateException("Blank names can corrupt the DB")
        }

        return name.split(",")[0]
    }

}
