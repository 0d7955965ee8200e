/*
 * Runs the Open Food Facts repository against a LocalFoodServer, and separately checks the name,
 * tag, ingredient and allergen formatters and the ingredient allergen extractor. The server's base
 * URL reaches the repository through the openfoodfacts.url system property. That property is set
 * in @Before and cleared in @After, so it is in place before any repository makes a request.
 * Expected allergen names come partly from app string resources, which are read through the
 * Robolectric application.
 */
package com.brarora.androidapp.fooddiary.data.repository.openfoodfacts

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter.OpenFoodFactsAllergensFormatter
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter.OpenFoodFactsIngredientsFormatter
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter.OpenFoodFactsNameFormatter
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter.OpenFoodFactsTagFormatter
import com.brarora.androidapp.fooddiary.domain.model.food.NutriScore
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.openfoodfacts.LocalFoodServer
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Food search and barcode lookup through the local food server, and the formatting of what it answers. */
@RunWith(RobolectricTestRunner::class)
class OpenFoodFactsRepositoryTest {

    /**
     * Local fake server; start() returns the base URL that the repository is pointed at.
     */
    private val server = LocalFoodServer()
    /**
     * Reads app strings from the Robolectric application, so expected allergen names follow the
     * app's resources.
     */
    private fun string(id: Int) = RuntimeEnvironment.getApplication().getString(id)

    @Before
    fun startServer() {
        // Set before the test body creates the repository.
        System.setProperty("openfoodfacts.url", server.start())
    }

    @After
    fun stopServer() {
        // Cleared before the server stops, so no later test picks up the stopped server's address.
        System.clearProperty("openfoodfacts.url")
        server.stop()
    }

    @Test
    fun searchAndBarcodeLookupGiveFoodTemplates() {
        val repository = OpenFoodFactsRepository()

        // blockingGet waits for the single search result from the local server.
        val found = repository.searchFood("Milk").blockingGet()
        assertEquals(listOf("Cocoa Lane Milk Chocolate with Hazelnuts", "Valley Dairy Greek Style Yogurt"), found.map { it.name })
        val chocolate = found[0]
        assertEquals(NutriScore.E, chocolate.nutriScore)
        assertEquals(
            listOf("Sugar", "cocoa butter", "whole milk powder", "hazelnuts", "cocoa mass", "soya lecithin"),
            chocolate.ingredients.map { it.name })
        // The set holds the plain tag names and the localized resource names side by side.
        assertEquals(
            setOf("milk", "nuts", "soybeans", string(R.string.milk), string(R.string.tree_nuts), string(R.string.soy)),
            chocolate.allergens.map { it.name }.toSet())
        // Category tags come back without their language prefix and with spaces in place of
        // hyphens.
        assertEquals(listOf("snacks", "sweet snacks", "cocoa and its products", "chocolates", "milk chocolates"), chocolate.tags)

        // no English name, two brands
        val crispbread = repository.getFood("2000001000045").blockingGet()
        assertEquals("Nordkorn Sesame Rye Crispbread", crispbread.name)
        assertEquals(
            setOf("gluten", "sesame seeds", string(R.string.gluten), string(R.string.sesame)),
            crispbread.allergens.map { it.name }.toSet())

        // This barcode yields an IllegalStateException instead of a food; awaitDone caps the wait
        // at five seconds.
        repository.getFood("2000001000076").test().awaitDone(5, java.util.concurrent.TimeUnit.SECONDS)
            .assertError(IllegalStateException::class.java)
    }

    @Test
    fun formattersAndAllergenExtraction() {
        // Only en: tags are kept; the prefix is cut and hyphens become spaces.
        assertEquals(listOf("peanut butter", "milk"),
            OpenFoodFactsAllergensFormatter().format(listOf("en:peanut-butter", "fr:lait", "en:milk")).map { it.name })
        // Entries with percentages, the one-letter entry, the "Less than 2% of" phrase and "spices
        // and herbs" are dropped, and the underscore is removed from "e_mulsifier".
        assertEquals(listOf("Sugar", "emulsifier", "Potato starch", "Cocoa"),
            OpenFoodFactsIngredientsFormatter().format(listOf("Sugar", "2% salt", "x", "Less than 2% of", "e_mulsifier", "spices and herbs", "Potato starch", "Cocoa"))
                .map { it.name })
        // Only the part before the first comma is kept.
        assertEquals("Oats", OpenFoodFactsNameFormatter().format("Oats, rolled"))
        // A blank name throws IllegalStateException rather than giving an empty name.
        assertThrows(IllegalStateException::class.java) { OpenFoodFactsNameFormatter().format(" ") }
        assertEquals(listOf("gluten free"), OpenFoodFactsTagFormatter().format(listOf("en:gluten-free", "fr:sans-gluten")))

        // exact synonyms, and synonyms inside ingredients longer than 5 characters; "eggs" is neither
        assertEquals(
            setOf(string(R.string.milk), string(R.string.eggs), string(R.string.gluten), string(R.string.soy), string(R.string.tree_nuts)),
            OpenFoodFactsIngredientsAllergenExtractor()
                .getAllergens(listOf("skimmed milk powder", "egg", "wheat flour", "soya lecithin", "cashew", "sugar")).map { it.name }.toSet())
        // "eggs" and "rice" give no allergen, while "egg" in the list above matches exactly.
        assertEquals(emptySet<String>(), OpenFoodFactsIngredientsAllergenExtractor().getAllergens(listOf("eggs", "rice")).map { it.name }.toSet())
    }
}
