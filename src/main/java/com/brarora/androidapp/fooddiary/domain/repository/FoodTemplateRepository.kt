/*
 * Binds BaseRepository to FoodTemplate and adds insertTemplate, which completes without a value.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.mvpkit.core.domain.repository.BaseRepository
import io.reactivex.Completable

interface FoodTemplateRepository: BaseRepository<FoodTemplate> {

    fun insertTemplate(template: FoodTemplate): Completable
}
