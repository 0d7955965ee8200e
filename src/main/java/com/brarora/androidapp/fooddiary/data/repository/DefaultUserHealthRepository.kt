/*
 * Stores a user's Health records and maps them through HealthDTOMapper, with all operations
 * inherited from FirebaseRepository.
 */
package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.HealthDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.HealthDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.mvpkit.core.data.FirebaseRepository

/**
 * The node used is named "moods", not "health", so existing data must stay under "moods".
 */
class DefaultUserHealthRepository(currentUserUuid: String) : UserHealthRepository, FirebaseRepository<HealthDTO, Health>(userData(currentUserUuid, "moods"), HealthDTOMapper())
