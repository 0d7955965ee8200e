/*
 * Keeps a user's safe-food templates under "safeFoods". Every write and delete is keyed by the
 * template's sanitizedName, so one template corresponds to one child node and insert and delete
 * address the same key.
 */
package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.FoodTemplateDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.FoodTemplateDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.repository.UserSafeFoodRepository
import com.brarora.mvpkit.core.data.FirebaseRepository

import io.reactivex.Completable

class DefaultUserSafeFoodRepository(currentUserUuid: String) : UserSafeFoodRepository, FirebaseRepository<FoodTemplateDTO, FoodTemplate>(userData(currentUserUuid, "safeFoods"), FoodTemplateDTOMapper()) {

    /**
     * Inserting a template whose sanitized name already exists replaces the stored value.
     */
    override fun insert(item: FoodTemplate): Completable = Completable.fromAction { database.child(item.sanitizedName()).setValue(mapper.toDTO(item)) }

    /**
     * An empty list completes without writing anything.
     */
    override fun insertAll(items: List<FoodTemplate>) = Completable.fromAction { items.forEach { database.child(it.sanitizedName()).setValue(mapper.toDTO(it)) } }

    /**
     * Deletes by the same sanitized key that insert writes under, not by any other key the base
     * class might use.
     */
    override fun delete(foodTemplate: FoodTemplate): Completable = super.delete(foodTemplate.sanitizedName())
}
