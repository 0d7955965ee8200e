/*
 * Turns stored story records into Story values for reading. A record counts as published only when
 * its published flag is true, and a null flag counts as false.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.data.repository.dto.StoryDTO
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.androidapp.fooddiary.domain.model.Story
import com.brarora.androidapp.fooddiary.domain.model.UnpublishedStory
import com.brarora.mvpkit.core.data.DTOMapper

internal class StoryDTOMapper : DTOMapper<StoryDTO, Story> {

    override fun toDomain(dto: StoryDTO): Story =
        if (dto.published ?: false) {
            // Missing text fields become empty strings. Tags arrive as one comma-separated string
            // that is split without trimming, so "a, b" gives "a" and " b", and a missing string
            // gives one empty tag.
            PublishedStory(
                uuid = dto.uuid ?: "",
                title = dto.title ?: "",
                content = dto.content ?: "",
                author = dto.author ?: "",
                authorImage = dto.authorImage ?: "",
                image = dto.image ?: "",
                tags = (dto.tags ?: "").split(","),
                isPremium = dto.isPremium ?: false,
                isHighlighted = dto.highlighted ?: false,
                pollId = dto.pollId,
            )
        } else {
            UnpublishedStory
        }

    override fun toDTO(domain: Story) = TODO("Not necessary")
}
