/*
 * Supplies the current user and a rename operation for the profile editor. Both run through
 * RxUtils.defaultSchedulers over a UserRepository that defaults to DefaultUserRepository.
 */
package com.brarora.androidapp.fooddiary.presentation.profile

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.User
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.util.RxUtils
import io.reactivex.Completable
import io.reactivex.Observable

class EditProfileViewModel(
    private val userRepository: UserRepository = DefaultUserRepository()
) : ViewModel() {

    /**
     * Reads the current user and copies it with only the name replaced. It then saves that copy,
     * completing when the repository update completes.
     */
    fun updateUser(name: String): Completable =
        RxUtils.defaultSchedulers(
            userRepository.getCurrentUser().map { user -> user.copy(name = name) }
                .flatMapCompletable { updated ->
                    userRepository.updateUser(updated)
                }
        )

    fun getCurrentUser(): Observable<User> = RxUtils.defaultSchedulers(userRepository.getCurrentUserObservable())
}
