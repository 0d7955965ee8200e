/*
 * Binds BaseRepository to Story, adding no members of its own.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.Story
import com.brarora.mvpkit.core.domain.repository.BaseRepository

interface StoryRepository: BaseRepository<Story>
