/*
 * Fetches food data from Open Food Facts over HTTP and turns it into FoodTemplate domain objects,
 * either by barcode lookup or by text search. Two Retrofit instances share one OkHttpClient, each
 * with its own base path under a common host, and each backs one private Retrofit interface. Both
 * public methods return RxJava Singles that unwrap the response DTO and pass it through
 * toFoodTemplate, which runs the injected formatters and allergen extractor. Search skips products
 * that fail to convert, while a barcode lookup fails the whole Single.
 */
package com.brarora.androidapp.fooddiary.data.repository.openfoodfacts

import com.brarora.androidapp.fooddiary.data.repository.dto.openfoodfacts.OpenFoodFactsFoodDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.openfoodfacts.OpenFoodFactsProductListResponse
import com.brarora.androidapp.fooddiary.data.repository.dto.openfoodfacts.OpenFoodFactsResponse
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter.OpenFoodFactsAllergensFormatter
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter.OpenFoodFactsIngredientsFormatter
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter.OpenFoodFactsNameFormatter
import com.brarora.androidapp.fooddiary.data.repository.openfoodfacts.formatter.OpenFoodFactsTagFormatter
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.NutriScore
import com.brarora.androidapp.fooddiary.domain.repository.FoodSearchRepository
import com.brarora.androidapp.fooddiary.util.capitalizeWords

import io.reactivex.Single

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

class OpenFoodFactsRepository(
    private val nameFormatter: OpenFoodFactsNameFormatter = OpenFoodFactsNameFormatter(),
    private val allergensFormatter: OpenFoodFactsAllergensFormatter = OpenFoodFactsAllergensFormatter(),
    private val ingredientsFormatter: OpenFoodFactsIngredientsFormatter = OpenFoodFactsIngredientsFormatter(),
    private val tagFormatter: OpenFoodFactsTagFormatter = OpenFoodFactsTagFormatter(),
    private val allergenExtractor: OpenFoodFactsIngredientsAllergenExtractor = OpenFoodFactsIngredientsAllergenExtractor()
) : FoodSearchRepository {

    /**
     * Logs full request and response bodies for every call made through the shared client.
     */
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = HttpLoggingInterceptor.Level.BODY
    }

    // The host both base URLs lie under: the system property openfoodfacts.url (runs and tests point it at a
    // local server), else the real one. Read at creation.
    private val host = System.getProperty("openfoodfacts.url", "https://world.openfoodfacts.org/")

    private val client = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .build()
    private val barcodeEndpointRetrofit = Retrofit.Builder()
        .client(client)
        .baseUrl("${host}api/v0/product/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
    private val productSearchRetrofit = Retrofit.Builder()
        .client(client)
        .baseUrl("${host}cgi/")
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
    private val barcodeRetrofitInterface = barcodeEndpointRetrofit.create(
        OpenFoodFactsQRCodeRetrofitInterface::class.java
    )
    private val productSearchRetrofitInterface = productSearchRetrofit.create(
        OpenFoodFactsProductSearchRetrofitInterface::class.java
    )

    /**
     * The query is lowercased before sending, and a response whose products list is null ends the
     * Single with an IllegalStateException.
     */
    override fun searchFood(query: String): Single<List<FoodTemplate>> =
        productSearchRetrofitInterface.searchFoods(query.lowercase())
            .map { response -> response.products ?: throw IllegalStateException() }
            .map { foodList ->
                val foodTemplates = mutableListOf<FoodTemplate>()
                for (dto in foodList) {
                    // Each product converts on its own, so one malformed product is dropped
                    // instead of failing the search; the result may be empty.
                    val foodTemplate = runCatching { dto.toFoodTemplate() }.getOrNull()
                    if (foodTemplate != null) {
                        foodTemplates.add(foodTemplate)
                    }
                }
                foodTemplates
            }


    /**
     * Both a null product in the response and any exception from the conversion become the
     * Single's error.
     */
    override fun getFood(qrCode: String): Single<FoodTemplate> {
        return barcodeRetrofitInterface.getFood(qrCode)
            .map { response ->
                response.product ?: throw IllegalStateException()
            }
            .map { dto ->
                dto.toFoodTemplate()
            }
    }

    private fun OpenFoodFactsFoodDTO.toFoodTemplate(): FoodTemplate {
        // Only ingredients tagged with the "en:" prefix are kept, and entries with blank or null
        // names are dropped before formatting.
        val englishTags = this.ingredients.orEmpty()
            .filter { (it.tag ?: "").startsWith("en:") }
        val ingredients = englishTags
            .map { (it.name ?: "") }
            .filter { it.isNotBlank() }
        val ingredientsFormatted = ingredientsFormatter.format(ingredients)
        // Allergens found in the normalised ingredient names are appended after the formatted
        // allergen tags; this code does not remove duplicates between the two lists.
        val allergens = allergenExtractor.getAllergens(ingredientsFormatted.map { it.normalisedName() })
        // The name falls back from the English name to the generic name, then to an empty string.
        val nameEnglish = this.nameEnglish ?: this.name ?: ""
        var name = nameFormatter.format(nameEnglish)
        val brand = this.brand
        if (brand != null) {
            // do not duplicate the brand name if it is already in the name
            val brandName = brand.capitalizeWords().split(",")[0]
            // Only the first comma-separated brand entry is used, and the match is
            // case-insensitive: with brand "acme,other", the name "Acme Cola" stays unchanged,
            // while "Cola" gets the brand entry put in front.
            if (!name.lowercase().contains(brandName.lowercase())) {
                name = brandName + " " + name
            }
        }
        // Missing brand and image become empty strings, and a missing Nutri-Score is passed to
        // NutriScore.from as an empty string.
        return FoodTemplate(
            name = name,
            brand = this.brand ?: "",
            imageUrl = this.image ?: "",
            nutriScore = NutriScore.from(this.nutriScore ?: ""),
            allergens = allergensFormatter.format(this.allergens.orEmpty()) + allergens,
            ingredients = ingredientsFormatted,
            tags = tagFormatter.format(this.tags.orEmpty())
        )
    }

    private interface OpenFoodFactsQRCodeRetrofitInterface {
        /**
         * The barcode becomes the file name under the product base path, so code 123 requests
         * {host}api/v0/product/123.json.
         */
        @GET("{qrcode}.json")
        fun getFood(@Path("qrcode") qrCode: String): Single<OpenFoodFactsResponse>
    }
    private interface OpenFoodFactsProductSearchRetrofitInterface {
        /**
         * The fixed query asks for a JSON simple search of at most 25 products, and search_terms
         * is added from the argument.
         */
        @GET("search.pl?&json=1&page_size=25&search_simple=1&action=process")
        fun searchFoods(@Query("search_terms") name: String): Single<OpenFoodFactsProductListResponse>
    }
}
