/*
 * Converts a user's food notes between the domain model and the stored DTO form. Each note goes
 * through the injected FoodNote mapper. The outer keys are decoded with FirebaseStringEncoder when
 * reading and encoded when writing.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.FoodNoteDTO
import com.brarora.androidapp.fooddiary.data.repository.dto.UserFoodNotesDTO
import com.brarora.androidapp.fooddiary.domain.model.UserFoodNotes
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.util.validator.FirebaseStringEncoder
import com.brarora.mvpkit.core.data.DTOMapper

class UserFoodNotesDTOMapper(
    private val dtoMapper: DTOMapper<FoodNoteDTO, FoodNote> = FoodNotesDTOMapper(),
    private val firebaseStringEncoder: FirebaseStringEncoder = FirebaseStringEncoder(),
) : DTOMapper<UserFoodNotesDTO, UserFoodNotes> {
    /**
     * Each inner map becomes a list of its values in the map's iteration order, and the inner keys
     * are dropped.
     */
    override fun toDomain(dto: UserFoodNotesDTO): UserFoodNotes = UserFoodNotes(
        dto.notes.mapValues { dtoEntry ->
            dtoEntry.value.map { dtoMapper.toDomain(it.value) }
        }.mapKeys { mapEntry ->
            firebaseStringEncoder.decodeString(mapEntry.key)
        },
    )

    /**
     * Inner notes are keyed by uuid, with a null uuid stored under an empty key. Notes sharing a
     * key collapse to the last one, because associateBy keeps the last.
     */
    override fun toDTO(domain: UserFoodNotes): UserFoodNotesDTO = UserFoodNotesDTO(
        domain.notes.mapValues { domainEntry ->
            domainEntry.value.map { dtoMapper.toDTO(it) }.associateBy { it.uuid ?: "" }
        }.mapKeys { firebaseStringEncoder.encodeString(it.key) },
    )
}
