/*
 * Binds BaseRepository to AllergenTemplate, the same model that the read-only
 * AllergenTemplateRepository streams.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.mvpkit.core.domain.repository.BaseRepository

interface UserAllergenRepository: BaseRepository<AllergenTemplate>
