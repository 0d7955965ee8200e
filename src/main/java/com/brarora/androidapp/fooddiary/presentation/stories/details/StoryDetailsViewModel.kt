/*
 * Backs a story's details screen. It records views, reads the view count, lists, posts and deletes
 * comments, reports admin status and builds a share link. Each Rx result is passed through
 * RxUtils.defaultSchedulers before it is returned, so the screen only subscribes. The three
 * repositories default to their concrete classes but can be passed in. The signed-in user's uuid
 * is captured once, at construction.
 */
package com.brarora.androidapp.fooddiary.presentation.stories.details

import android.content.Context
import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultViewCountRepository
import com.brarora.androidapp.fooddiary.domain.model.PublishedStory
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.repository.ViewCountRepository
import com.brarora.androidapp.fooddiary.util.DynamicLinkManager
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.mvpkit.social.data.DefaultCommentRepository
import com.brarora.mvpkit.social.domain.CommentRepository
import com.brarora.mvpkit.social.domain.model.Comment
import io.noties.markwon.Markwon
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The uuid of the signed-in user is read at construction, so build this only after sign-in.
 */
class StoryDetailsViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val viewCountRepository: ViewCountRepository = DefaultViewCountRepository(),
    private val commentRepository: CommentRepository = DefaultCommentRepository()
) : ViewModel() {

    /**
     * The !! makes construction throw a NullPointerException when no user is signed in. viewStory
     * uses this captured value, so a later change of user is not picked up.
     */
    val currentUserUuid: String = userRepository.getCurrentUserUuid()!!

    /**
     * The flag MainViewModel keeps in the preferences from the user record.
     */
    fun isUserAdmin(): Boolean = SharedPrefsManager.getBoolean("isAdmin")

    /**
     * Maps each user the repository emits to its isAdmin flag, rather than reading the stored
     * preference as isUserAdmin does.
     */
    fun isAdmin(): Observable<Boolean> =
        RxUtils.defaultSchedulers(userRepository.getCurrentUserObservable().map { it.isAdmin })

    /**
     * Pairs the story with the uuid captured at construction, not with whoever is signed in at the
     * time of the call.
     */
    fun viewStory(storyUuid: String): Completable =
        RxUtils.defaultSchedulers(viewCountRepository.viewStory(storyUuid, currentUserUuid))

    /**
     * A Single gives one count; call again to get a fresh one.
     */
    fun getViewCount(storyUuid: String): Single<Int> =
        RxUtils.defaultSchedulers(viewCountRepository.getViewCount(storyUuid))

    /**
     * Creates a new Markwon on each call; nothing is cached.
     */
    fun getMarkwon(context: Context): Markwon = Markwon.create(context)

    fun getComments(storyUuid: String): Observable<List<Comment>> =
        RxUtils.defaultSchedulers(commentRepository.getComments(storyUuid))

    /**
     * The comment is signed with the current user's name and thumbnail.
     */
    fun postComment(storyUuid: String, text: String): Single<Comment> =
        RxUtils.defaultSchedulers(
            userRepository.getCurrentUser().flatMap { user ->
                commentRepository.postComment(storyUuid, user.uuid, user.name, user.thumbnail, text)
            }
        )

    fun deleteComment(storyUuid: String, commentUuid: String): Completable =
        RxUtils.defaultSchedulers(commentRepository.deleteComment(storyUuid, commentUuid))

    /**
     * The link carries type=shared_story and the story's uuid, which the splash screen reads back
     * to open the story.
     */
    fun generateDynamicLink(
        story: PublishedStory,
        onLinkGenerated: (DynamicLinkManager.ShareLink) -> Unit
    ) {
        // The link goes to the callback rather than being returned. With the DynamicLinkManager
        // shown, the callback runs before this method returns.
        DynamicLinkManager.generateStoryLink(story, onLinkGenerated)
    }
}
