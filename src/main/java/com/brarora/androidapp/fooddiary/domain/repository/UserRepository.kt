/*
 * Contract for the signed-in user. It offers a continuing Observable or a one-shot Single of the
 * current user, lookup by uuid, login and guest checks, and logout, deletion and update.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.User
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

interface UserRepository {

    companion object {

        /**
         * Builds a new DefaultUserRepository on every call rather than returning a shared
         * instance.
         */
        fun getDefault(): UserRepository = DefaultUserRepository()
    }

    fun getCurrentUserObservable(): Observable<User>

    fun getCurrentUser(): Single<User>

    fun getUser(uuid: String): Single<User>

    fun getCurrentUserUuid(): String?

    fun isUserLoggedIn(): Boolean

    fun isGuest(): Boolean

    fun logout(): Completable

    fun deleteCurrentUser(): Completable

    fun updateUser(user: User): Completable
}
