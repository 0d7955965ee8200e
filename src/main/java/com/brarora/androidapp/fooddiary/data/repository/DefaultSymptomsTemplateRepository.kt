package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.SymptomTemplateDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.SymptomTemplateDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.SymptomTemplate
import com.brarora.androidapp.fooddiary.domain.repository.SymptomTemplateRepository
import com.brarora.mvpkit.core.data.FirebaseRepository

/**
 * Symptom templates shared by every user, under "templates/symptoms".
 */
class DefaultSymptomsTemplateRepository : SymptomTemplateRepository, FirebaseRepository<SymptomTemplateDTO, SymptomTemplate>("templates/symptoms", SymptomTemplateDTOMapper())
