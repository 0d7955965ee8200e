/*
 * Converts between CommentDTO and Comment: when reading, each missing field becomes an empty
 * string or 0, and when writing, the fields are copied in the DTO's constructor order.
 */
package com.brarora.mvpkit.social.data

import com.brarora.mvpkit.core.data.DTOMapper
import com.brarora.mvpkit.social.domain.model.Comment

class CommentDTOMapper : DTOMapper<CommentDTO, Comment> {
    override fun toDomain(dto: CommentDTO): Comment {
        // A record without utcCreationTime maps to 0, the epoch, so it sorts first in
        // SimpleCommentsAdapter.
        return Comment(
            content = dto.content ?: "",
            authorUuid = dto.authorUuid ?: "",
            authorName = dto.authorName ?: "",
            authorImage = dto.authorImage ?: "",
            utcCreationTime = dto.utcCreationTime ?: 0L,
            uuid = dto.uuid ?: ""
        )
    }

    override fun toDTO(domain: Comment): CommentDTO {
        // These arguments are positional, so they must follow CommentDTO's parameter order, with
        // uuid first.
        return CommentDTO(
            domain.uuid,
            domain.content,
            domain.authorUuid,
            domain.authorName,
            domain.authorImage,
            domain.utcCreationTime
        )
    }
}
