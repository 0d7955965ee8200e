package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.StoryDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.StoryDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.Story
import com.brarora.androidapp.fooddiary.domain.repository.StoryRepository
import com.brarora.mvpkit.core.data.FirebaseRepository

/**
 * Stories live under "stories", keyed by uuid, so they come in uuid order; "stories/count" beside
 * them is a plain value and is not read as a story.
 */
class DefaultStoryRepository : StoryRepository, FirebaseRepository<StoryDTO, Story>("stories", StoryDTOMapper())
