/*
 * Forwards poll requests to a PollRepository, which is DefaultPollRepository unless one is passed
 * in. Each returned Single or Completable is wrapped with RxUtils.defaultSchedulers. Voting passes
 * the repository only the poll, option and user uuids.
 */
package com.brarora.mvpkit.poll.presentation

import com.brarora.mvpkit.core.util.tools.RxUtils
import com.brarora.mvpkit.poll.data.DefaultPollRepository
import com.brarora.mvpkit.poll.domain.Poll
import com.brarora.mvpkit.poll.domain.PollOption
import com.brarora.mvpkit.poll.domain.PollRepository

import io.reactivex.Completable
import io.reactivex.Single

internal class ViewModel(private val pollRepository: PollRepository = DefaultPollRepository()) {

    fun getPoll(uuid: String): Single<Poll> = RxUtils.defaultSchedulers(pollRepository.getOnce(uuid))

    fun voteOption(poll: Poll, pollOption: PollOption, userUuid: String): Completable = RxUtils.defaultSchedulers(pollRepository.voteOption(poll.uuid, pollOption.uuid, userUuid))

}
