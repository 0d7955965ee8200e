/*
 * Keeps a user's symptom templates under the "symptoms" node. Both insert methods are overridden
 * to store each template under its sanitizedName, while reads and deletes stay with
 * FirebaseRepository.
 */
package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.SymptomTemplateDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.SymptomTemplateDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.SymptomTemplate
import com.brarora.androidapp.fooddiary.domain.repository.UserSymptomRepository
import com.brarora.mvpkit.core.data.FirebaseRepository

import io.reactivex.Completable

class DefaultUserSymptomsRepository(currentUserUuid: String
) : UserSymptomRepository, FirebaseRepository<SymptomTemplateDTO, SymptomTemplate>(userData(currentUserUuid, "symptoms"), SymptomTemplateDTOMapper()) {

    /**
     * A template with an already stored sanitized name overwrites that entry rather than adding a
     * second one.
     */
    override fun insert(item: SymptomTemplate): Completable = Completable.fromAction { database.child(item.sanitizedName()).setValue(mapper.toDTO(item)) }

    /**
     * An empty list completes without any write.
     */
    override fun insertAll(items: List<SymptomTemplate>) = Completable.fromAction { items.forEach { database.child(it.sanitizedName()).setValue(mapper.toDTO(it)) } }

}
