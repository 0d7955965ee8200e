/*
 * Binds BaseRepository to SymptomTemplate and adds no members of its own.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.health.symptom.SymptomTemplate
import com.brarora.mvpkit.core.domain.repository.BaseRepository

interface SymptomTemplateRepository: BaseRepository<SymptomTemplate>
