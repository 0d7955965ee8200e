/*
 * Contract for deleting the data stored under a given user uuid, reported as a Completable.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import io.reactivex.Completable

interface UserDataRepository {

    fun deleteUserData(uuid: String): Completable
}
