package com.brarora.mvpkit.poll.data

import com.brarora.mvpkit.core.data.FirebaseRepository
import com.brarora.mvpkit.poll.domain.Poll
import com.brarora.mvpkit.poll.domain.PollRepository
import io.reactivex.Completable

class DefaultPollRepository :
    FirebaseRepository<PollDTO, Poll>("polls", PollDTOMapper()),
    PollRepository {

    override fun voteOption(pollUuid: String, optionUuid: String, userUuid: String): Completable {
        // The write runs on each subscription. The Completable finishes once setValue is called,
        // without waiting for the server. Repeat votes overwrite the same key.
        return Completable.fromAction {
            database.child(pollUuid).child("options").child(optionUuid).child("votes").child(userUuid).setValue(true)
        }
    }
}
