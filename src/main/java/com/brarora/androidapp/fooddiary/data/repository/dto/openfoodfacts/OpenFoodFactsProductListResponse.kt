/*
 * Wraps a response that lists products under the key products; the list is null, not empty, when
 * that key is missing.
 */
package com.brarora.androidapp.fooddiary.data.repository.dto.openfoodfacts

import com.brarora.mvpkit.core.data.DTO
import com.fasterxml.jackson.annotation.JsonInclude
import com.google.gson.annotations.SerializedName

@JsonInclude(JsonInclude.Include.NON_EMPTY)
class OpenFoodFactsProductListResponse(@SerializedName("products") val products: List<OpenFoodFactsFoodDTO>?): DTO
