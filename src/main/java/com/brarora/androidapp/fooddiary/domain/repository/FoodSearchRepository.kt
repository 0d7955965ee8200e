/*
 * Looks up food templates: a text query yields a list and a QR code yields one template, each as a
 * Single.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import io.reactivex.Single

interface FoodSearchRepository {

    fun searchFood(query: String): Single<List<FoodTemplate>>

    fun getFood(qrCode: String): Single<FoodTemplate>
}
