package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.IngredientTemplateDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.IngredientTemplateDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.androidapp.fooddiary.domain.repository.IngredientTemplateRepository
import com.brarora.mvpkit.core.data.FirebaseRepository

/**
 * Ingredient templates shared by every user, under "templates/ingredients".
 */
class DefaultIngredientTemplateRepository : IngredientTemplateRepository, FirebaseRepository<IngredientTemplateDTO, IngredientTemplate>("templates/ingredients", IngredientTemplateDTOMapper())
