/*
 * Holds one ingredient entry of a product, and both fields stay null when their JSON keys are
 * absent.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto.openfoodfacts

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonInclude
import com.google.gson.annotations.SerializedName

@JsonInclude(JsonInclude.Include.NON_EMPTY)
class OpenFoodFactsIngredientDTO(
    @SerializedName("id") val tag: String? = null,
    @SerializedName("text") val name: String? = null
): DTO
