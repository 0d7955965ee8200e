package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.AllergenTemplateDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.AllergenTemplateDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.androidapp.fooddiary.domain.repository.UserAllergenRepository
import com.brarora.mvpkit.core.data.FirebaseRepository

import io.reactivex.Completable

class DefaultUserAllergenRepository(currentUserUuid: String) : UserAllergenRepository, FirebaseRepository<AllergenTemplateDTO, AllergenTemplate>(userData(currentUserUuid, "allergens"), AllergenTemplateDTOMapper()) {

    /**
     * Keyed by sanitized name like the user's ingredients and symptoms, so an allergen whose
     * sanitized name already exists overwrites that entry.
     */
    override fun insert(item: AllergenTemplate): Completable = Completable.fromAction { database.child(item.sanitizedName()).setValue(mapper.toDTO(item)) }
}
