/*
 * Infers allergens from a product's ingredient names by matching each name against a fixed table
 * of lowercase synonyms for each DefaultAllergen. getAllergens turns the matched allergens into
 * AllergenTemplate objects, named from string resources through BaseApplication. getSynonymsFor
 * reads one allergen's list from the same table.
 */
package com.brarora.androidapp.fooddiary.data.repository.openfoodfacts

import com.brarora.androidapp.fooddiary.domain.model.DefaultAllergen
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.mvpkit.core.presentation.base.BaseApplication

class OpenFoodFactsIngredientsAllergenExtractor {

    /**
     * Each pair maps one allergen to its synonyms. Matching is case-sensitive, so an entry only
     * hits ingredient names that are lowercase too. CELERY and SULPHITES have empty lists and can
     * never be matched.
     */
    private val synonyms = listOf(
        DefaultAllergen.MILK to listOf(
            "milk",
            "a milk derivative",
            "milkfat",
            "milk powder",
            "skimmed milk powder",
            "skimmed milk",
            "whey",
            "whey powder",
            "whey protein",
            "dairy",
            "milk chocolate",
            "lactose",
            "lactic ferments",
            "cream",
            "casein"
        ),
        DefaultAllergen.EGGS to listOf("egg", "egg white", "egg yolk"),
        DefaultAllergen.GLUTEN to listOf(
            "gluten",
            "wheat",
            "wheat flour",
            "wheat gluten",
            "barley",
            "rye",
            "oat",
            "oats",
            "oat fibre",
            "oat flour",
            "malt",
            "cereal",
            "cereal flour",
            "malted barley",
            "barley malt extract",
            "bread crumbs",
            "dough",
            "pasta",
            "bread"
        ),
        DefaultAllergen.SOY to listOf(
            "soy",
            "soya",
            "soya lecithin",
            "soya oil",
            "soy protein",
            "soya flour",
            "soy flour",
            "soy bean",
            "soya bean",
            "soy protein isolate"
        ),
        DefaultAllergen.FISH to listOf(
            "fish",
            "white fish",
            "haddock",
            "cod",
            "saithe",
            "sole",
            "pollock",
            "salmon",
            "tuna",
            "catfish"
        ),
        DefaultAllergen.PEANUTS to listOf("peanut"),
        DefaultAllergen.TREE_NUTS to listOf(
            "nut",
            "brazil nut",
            "cashew",
            "almond",
            "pecan",
            "hazelnut",
            "pistachio",
            "walnut"
        ),
        DefaultAllergen.CELERY to listOf(),
        DefaultAllergen.CRUSTACEANS to listOf("shrimp", "shellfish", "krill", "lobster", "crab"),
        DefaultAllergen.LUPIN to listOf("lupin"),
        DefaultAllergen.MOLLUSCS to listOf("snail", "squid", "whelk"),
        DefaultAllergen.SESAME to listOf("sesame"),
        DefaultAllergen.SULPHITES to listOf()
    )

    /**
     * An empty ingredient list gives an empty set. One ingredient can yield several allergens; for
     * example, "oatmeal" has 7 characters and contains "oat", so it adds GLUTEN.
     */
    fun getAllergens(ingredients: List<String>): Set<AllergenTemplate> {
        // Each ingredient's matches are deduplicated as a set, but flatMap can still list the same
        // allergen once for every ingredient that matches it.
        val allergens = ingredients.flatMap { ingredient ->
            synonyms.mapNotNull { allergenWithSynonyms ->
                if (allergenWithSynonyms.second.any { synonym ->
                        val equalsSynonym = ingredient == synonym
                        // Substring matching only for ingredients longer than 5 characters
                        val containsSynonym =
                            ingredient.length > 5 && ingredient.contains(synonym)
                        return@any equalsSynonym || containsSynonym
                    }
                ) {
                    allergenWithSynonyms.first
                } else null
            }.toHashSet()
        }

        // Each allergen's display name is looked up with BaseApplication.getString from its
        // nameRes, and the templates are gathered into a hash set.
        return allergens.map { AllergenTemplate(BaseApplication.getString(it.nameRes)) }.toHashSet()
    }

    fun getSynonymsFor(defaultAllergen: DefaultAllergen): List<String> {
        // first throws NoSuchElementException when the allergen has no pair in synonyms. CELERY
        // and SULPHITES return an empty list.
        return synonyms.first { it.first == defaultAllergen }.second
    }
}
