/*
 * Wraps FirebaseAuth and the top-level "users" node. The signed-in account's uid decides which
 * user record is read, observed, updated or deleted. Sign-in state is queried from FirebaseAuth on
 * every call, with nothing cached.
 */
package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.data.repository.dto.UserDTO
import com.brarora.androidapp.fooddiary.data.repository.mapper.UserDTOMapper
import com.brarora.androidapp.fooddiary.domain.model.User
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.mvpkit.core.data.FirebaseRepository
import com.google.firebase.auth.FirebaseAuth

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

class DefaultUserRepository :  FirebaseRepository<UserDTO, User>("users", UserDTOMapper()), UserRepository {

    /**
     * Anonymous sessions also have a uid, so guests count as logged in.
     */
    override fun isUserLoggedIn(): Boolean = getCurrentUserUuid() != null

    /**
     * When no one is signed in, currentUser is null and the result falls back to false.
     */
    override fun isGuest(): Boolean {
        return FirebaseAuth.getInstance().currentUser?.isAnonymous ?: false
    }

    override fun getCurrentUserUuid(): String? = FirebaseAuth.getInstance().uid

    /**
     * Check isUserLoggedIn first. Without a uid, the !! throws a NullPointerException before any
     * Single is built.
     */
    override fun getCurrentUser(): Single<User> = getUser(getCurrentUserUuid()!!)

    override fun getCurrentUserObservable(): Observable<User> = get(getCurrentUserUuid()!!)

    override fun getUser(uuid: String): Single<User> = getOnce(uuid)

    override fun updateUser(user: User): Completable = insert(user)

    override fun logout(): Completable = Completable.fromAction {
        FirebaseAuth.getInstance().signOut()
    }

    /**
     * Removes the user record keyed by the current uid through the inherited delete. It does not
     * sign the account out; that is done by logout.
     */
    override fun deleteCurrentUser() : Completable = delete(getCurrentUserUuid()!!)
}
