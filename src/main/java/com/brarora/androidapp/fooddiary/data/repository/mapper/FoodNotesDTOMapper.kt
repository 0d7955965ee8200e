/*
 * Converts food notes between DTO and domain form, storing the note type as its enum name.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.FoodNoteDTO
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNote
import com.brarora.androidapp.fooddiary.domain.model.food.FoodNoteType
import com.brarora.mvpkit.core.data.DTOMapper

class FoodNotesDTOMapper : DTOMapper<FoodNoteDTO, FoodNote> {
    /**
     * Null fields get defaults and a missing type becomes REGULAR. A type string that matches no
     * FoodNoteType still makes valueOf throw IllegalArgumentException.
     */
    override fun toDomain(dto: FoodNoteDTO): FoodNote =
        FoodNote(
            uuid = dto.uuid ?: "",
            note = dto.note ?: "",
            type = dto.type?.let { FoodNoteType.valueOf(it) } ?: FoodNoteType.REGULAR,
            utcCreationTime = dto.utcCreationTime ?: 0
        )

    override fun toDTO(domain: FoodNote): FoodNoteDTO =
        FoodNoteDTO(
            uuid = domain.uuid,
            note = domain.note,
            type = domain.type.name,
            utcCreationTime = domain.utcCreationTime
        )
}
