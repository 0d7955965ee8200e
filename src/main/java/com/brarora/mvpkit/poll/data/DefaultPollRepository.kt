package com.brarora.mvpkit.poll.data

import com.brarora.mvpkit.core.data.FirebaseRepository
import com.brarora.mvpkit.poll.domain.Poll
import com.brarora.mvpkit.poll.domain.PollRepository
import io.reactivex.Completable

class DefaultPollRepository :
    FirebaseRepository<PollDTO, Poll>("polls", PollDTOMapper()),
    PollRepository {

    override fun voteOption(pollUuid: String, optionUuid: String, userUuid: String): Completable {
        // The options are stored as a list, so the vote goes under the index of the option with this
        // uuid, read first. The write runs on each subscription. The Completable finishes once
        // setValue is called, without waiting for the server. Repeat votes overwrite the same key.
        val options = database.child(pollUuid).child("options")
        return readOnce(options) { snapshot -> snapshot.children.first { it.getValue(PollOptionDTO::class.java)?.uuid == optionUuid }.key }
            .flatMapCompletable { index ->
                Completable.fromAction { options.child(index).child("votes").child(userUuid).setValue(true) }
            }
    }
}
