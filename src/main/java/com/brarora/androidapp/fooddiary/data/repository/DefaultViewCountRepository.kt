/*
 * Records story views under "views", with one child per story uuid and, inside it, one entry per
 * viewer uuid. The view count is the number of those entries.
 */
package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.domain.repository.ViewCountRepository
import com.brarora.mvpkit.core.data.RawValueFirebaseRepository

import io.reactivex.Completable
import io.reactivex.Single

class DefaultViewCountRepository : ViewCountRepository, RawValueFirebaseRepository<LinkedHashMap<String, HashMap<String, Int>>>("views") {

    /**
     * Returns the size of the map read for the given uuid.
     */
    override fun getViewCount(uuid: String): Single<Int> {
        return getOnce(uuid).map {
            it.size
        }
    }

    /**
     * The stored 0 carries no meaning; only the key's presence counts. A repeat view by the same
     * user rewrites the same key, so the count stays unchanged.
     */
    override fun viewStory(storyUuid: String, userUuid: String): Completable {
        return Completable.fromAction { database.child(storyUuid).child(userUuid).setValue(0) }
    }
}
