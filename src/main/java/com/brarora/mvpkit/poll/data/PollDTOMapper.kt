/*
 * Converts between stored polls and domain polls. Votes are stored as a map keyed by user uuid and
 * held in the domain as a set of user uuids.
 */
package com.brarora.mvpkit.poll.data

import com.brarora.mvpkit.core.data.DTOMapper
import com.brarora.mvpkit.poll.domain.Poll
import com.brarora.mvpkit.poll.domain.PollOption

class PollDTOMapper : DTOMapper<PollDTO, Poll> {
    /**
     * Null strings become empty and null collections become empty. Options and each option's
     * voters are collected into hash sets.
     */
    override fun toDomain(dto: PollDTO): Poll {
        return Poll(
            dto.name ?: "",
            dto.uuid ?: "",
            (dto.options ?: emptyList()).map {
                PollOption(
                    it.name ?: "",
                    it.uuid ?: "",
                    (it.votes ?: emptyMap()).keys.toHashSet()
                )
            }.toHashSet()
        )
    }

    override fun toDTO(domain: Poll): PollDTO {
        return PollDTO(
            domain.uuid,
            domain.name,
            domain.options.map {
                // Each voter uuid becomes a key with value true.
                PollOptionDTO(it.uuid, it.name, it.votes.associateWith { true })
            }
        )
    }
}
