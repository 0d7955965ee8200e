/*
 * Binds BaseRepository to Health and adds no members of its own.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.mvpkit.core.domain.repository.BaseRepository

interface UserHealthRepository: BaseRepository<Health>
