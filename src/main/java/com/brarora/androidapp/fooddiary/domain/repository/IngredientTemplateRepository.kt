/*
 * Binds BaseRepository to IngredientTemplate and adds no members of its own.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.mvpkit.core.domain.repository.BaseRepository

interface IngredientTemplateRepository: BaseRepository<IngredientTemplate>
