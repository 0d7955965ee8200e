package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.FoodTemplateDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.FoodTemplateDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.repository.FoodTemplateRepository
import com.brarora.mvpkit.core.data.FirebaseRepository
import io.reactivex.Completable

/**
 * Food templates shared by every user, under "templates/foods".
 */
class DefaultFoodTemplateRepository : FoodTemplateRepository, FirebaseRepository<FoodTemplateDTO, FoodTemplate>("templates/foods", FoodTemplateDTOMapper()) {

    /**
     * Keyed by sanitized name like the user's safe foods, so saving a food already known by that
     * name replaces it instead of adding a duplicate.
     */
    override fun insertTemplate(template: FoodTemplate): Completable = Completable.fromAction { database.child(template.sanitizedName()).setValue(mapper.toDTO(template)) }
}
