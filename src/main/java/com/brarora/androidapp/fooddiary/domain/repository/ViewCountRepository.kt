/*
 * Contract for recording that a user viewed a story, both identified by uuid, and for reading a
 * view count as a Single Int.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import io.reactivex.Completable
import io.reactivex.Single

interface ViewCountRepository {

    fun viewStory(storyUuid: String, userUuid: String): Completable

    fun getViewCount(uuid: String): Single<Int>
}
