/*
 * Adds a vote call to the poll repository, reporting completion or failure as a Completable.
 */
package com.brarora.mvpkit.poll.domain

import com.brarora.mvpkit.core.domain.repository.BaseRepository

import io.reactivex.Completable

interface PollRepository : BaseRepository<Poll> {

    fun voteOption(pollUuid: String, optionUuid: String, userUuid: String): Completable

}
