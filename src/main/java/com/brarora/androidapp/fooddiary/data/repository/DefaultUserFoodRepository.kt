/*
 * Stores a user's foods under that user's "foods" node and maps FoodDTO to Food. Every operation
 * is inherited from FirebaseRepository.
 */
package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.FoodDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.FoodDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.repository.UserFoodRepository
import com.brarora.mvpkit.core.data.FirebaseRepository

/**
 * The uuid and "foods" are both passed to userData, which builds the base path.
 */
class DefaultUserFoodRepository(currentUserUuid: String) : UserFoodRepository, FirebaseRepository<FoodDTO, Food>(userData(currentUserUuid, "foods"), FoodDTOMapper())
