/*
 * Builds a UserData snapshot from the user repository, shared preferences and the current Firebase
 * Auth user, reading each source again on every call.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.user

import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.UserData
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.google.firebase.auth.FirebaseAuth

/**
 * gets user data
 */
class GetUserDataUseCase(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager()
) {
    operator fun invoke(): UserData {
        // A missing uuid falls back to the literal "fresh_user", and a signed-out or email-less
        // Firebase user yields an empty email string.
        return UserData(
            uuid = userRepository.getCurrentUserUuid() ?: "fresh_user",
            isPremium = sharedPrefsManager.billing.isPro(),
            appOpenCount = sharedPrefsManager.analytics.getAppOpenCount(),
            emailAddress = FirebaseAuth.getInstance().currentUser?.email.orEmpty()
        )
    }
}
