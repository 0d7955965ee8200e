/*
 * Wraps a response holding one product under the key product, which stays null when that key is
 * missing.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto.openfoodfacts

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonInclude
import com.google.gson.annotations.SerializedName

@JsonInclude(JsonInclude.Include.NON_EMPTY)
class OpenFoodFactsResponse(@SerializedName("product") val product: OpenFoodFactsFoodDTO?): DTO
