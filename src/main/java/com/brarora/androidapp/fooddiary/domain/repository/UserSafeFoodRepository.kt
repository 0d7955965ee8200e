/*
 * Binds BaseRepository to FoodTemplate and adds delete, which takes the whole template rather than
 * an id and completes without a value.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.mvpkit.core.domain.repository.BaseRepository
import io.reactivex.Completable

interface UserSafeFoodRepository: BaseRepository<FoodTemplate> {

    fun delete(foodTemplate: FoodTemplate): Completable
}
