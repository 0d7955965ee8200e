/*
 * Keeps comments in Firebase under a path for each parent, building a new FirebaseRepository for
 * that path on each call and handing reads, inserts and deletes to it.
 */
package com.brarora.mvpkit.social.data

import com.brarora.mvpkit.core.data.FirebaseRepository
import com.brarora.mvpkit.social.domain.CommentRepository
import com.brarora.mvpkit.social.domain.model.Comment
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Comments are kept under comments/<parentUuid>/<commentUuid>.
 */
class DefaultCommentRepository : CommentRepository {

    /**
     * Nothing is cached between calls; each call builds its own instance for the parent's path.
     */
    private class ParentComments(parentUuid: String) :
        FirebaseRepository<CommentDTO, Comment>("comments/$parentUuid", CommentDTOMapper())

    override fun getComments(parentUuid: String): Observable<List<Comment>> =
        ParentComments(parentUuid).getAll()

    override fun postComment(
        parentUuid: String,
        authorUuid: String,
        authorName: String,
        authorImage: String,
        text: String
    ): Single<Comment> {
        /**
         * The uuid and creation time come from Comment's defaults: a new KSUID and the current
         * time.
         */
        val comment = Comment(text, authorUuid, authorName, authorImage)
        /**
         * The Single emits the comment built here once the insert completes, not a value read back
         * from storage.
         */
        return ParentComments(parentUuid).insert(comment).toSingleDefault(comment)
    }

    override fun deleteComment(parentUuid: String, commentUuid: String): Completable =
        ParentComments(parentUuid).delete(commentUuid)
}
