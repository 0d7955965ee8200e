/*
 * Binds BaseRepository to IngredientTemplate, the same model that IngredientTemplateRepository
 * uses.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.mvpkit.core.domain.repository.BaseRepository

interface UserIngredientRepository: BaseRepository<IngredientTemplate>
