/*
 * Keeps a user's ingredient templates under the "ingredients" node. Both insert methods are
 * overridden so that each template is stored under its sanitizedName rather than the base class's
 * key. Reads and deletes use the inherited behaviour.
 */
package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.IngredientTemplateDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.IngredientTemplateDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.androidapp.fooddiary.domain.repository.UserIngredientRepository
import com.brarora.mvpkit.core.data.FirebaseRepository

import io.reactivex.Completable

class DefaultUserIngredientRepository(currentUserUuid: String) : UserIngredientRepository, FirebaseRepository<IngredientTemplateDTO, IngredientTemplate>(userData(currentUserUuid, "ingredients"), IngredientTemplateDTOMapper()) {

    /**
     * Keying by sanitizedName means a second template with the same sanitized name overwrites the
     * first. The write runs only when the Completable is subscribed.
     */
    override fun insert(item: IngredientTemplate): Completable = Completable.fromAction { database.child(item.sanitizedName()).setValue(mapper.toDTO(item)) }

    /**
     * All writes happen inside one action, and an empty list completes without writing anything.
     */
    override fun insertAll(items: List<IngredientTemplate>) = Completable.fromAction { items.forEach { database.child(it.sanitizedName()).setValue(mapper.toDTO(it)) } }

}
