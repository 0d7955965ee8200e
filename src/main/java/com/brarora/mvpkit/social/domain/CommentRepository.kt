package com.brarora.mvpkit.social.domain

import com.brarora.mvpkit.social.domain.model.Comment
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The comments under one parent item (e.g. a story), each keyed by its uuid.
 */
interface CommentRepository {

    /**
     * The parent's comments, again on every change; an empty list while there are none.
     */
    fun getComments(parentUuid: String): Observable<List<Comment>>

    /**
     * Stores a new comment under the parent and gives it back.
     */
    fun postComment(
        parentUuid: String,
        authorUuid: String,
        authorName: String,
        authorImage: String,
        text: String
    ): Single<Comment>

    fun deleteComment(parentUuid: String, commentUuid: String): Completable
}
