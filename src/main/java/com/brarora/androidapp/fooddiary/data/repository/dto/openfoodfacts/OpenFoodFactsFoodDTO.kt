/*
 * Holds one product parsed from an Open Food Facts JSON response. Gson maps each snake_case key
 * onto a nullable property, so a missing key leaves that property null.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto.openfoodfacts

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonInclude
import com.google.gson.annotations.SerializedName

/**
 * Only Jackson uses this: it leaves null or empty values out when serializing.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
class OpenFoodFactsFoodDTO(
    @SerializedName("product_name") val name: String? = null,
    @SerializedName("brands") val brand: String? = null,
    @SerializedName("product_name_en") val nameEnglish: String? = null,
    @SerializedName("allergens_tags") val allergens: List<String>? = null,
    @SerializedName("image_front_url") val image: String? = null,
    @SerializedName("nutriscore_grade") val nutriScore: String? = null,
    @SerializedName("ingredients") val ingredients: List<OpenFoodFactsIngredientDTO>? = null,
    @SerializedName("categories_hierarchy") val tags: List<String>? = null
): DTO
