/*
 * Converts user records to User objects and back, renaming fields between the two forms:
 * displayName to name, email to emailAddress, and photo to largePicture.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.UserDTO
import com.brarora.androidapp.fooddiary.domain.model.User
import com.brarora.mvpkit.core.data.DTOMapper

internal class UserDTOMapper : DTOMapper<UserDTO, User> {

    /**
     * Missing strings become empty and missing flags become false, so a record that is read and
     * written back stores "" and false where it had nulls.
     */
    override fun toDomain(dto: UserDTO) =
        User(
            uuid = dto.uuid ?: "",
            name = dto.displayName ?: "",
            emailAddress = dto.email ?: "",
            largePicture = dto.photo ?: "",
            thumbnail = dto.thumbnail ?: "",
            shadowBanned = dto.shadowBanned ?: false,
            topContributor = dto.topContributor ?: false,
            isAdmin = dto.isAdmin ?: false,
        )

    override fun toDTO(domain: User) =
        UserDTO(
            uuid = domain.uuid,
            displayName = domain.name,
            email = domain.emailAddress,
            photo = domain.largePicture,
            thumbnail = domain.thumbnail,
            shadowBanned = domain.shadowBanned,
            topContributor = domain.topContributor,
            isAdmin = domain.isAdmin,
        )
}
