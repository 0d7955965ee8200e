/*
 * Holds a poll's name, uuid and options. It answers whether a user has voted in any option and
 * what fraction of the counted votes an option holds. It is written to a Parcel as name, uuid,
 * option count, then each option through PollOption's own writer. Creator reads the fields back in
 * that same order, so both sides must change together.
 */
package com.brarora.mvpkit.poll.domain

import android.os.Parcel
import android.os.Parcelable
import com.brarora.mvpkit.core.domain.model.NamedLog

data class Poll(
        override val name: String,
        override val uuid: String,
        val options: HashSet<PollOption>
) : NamedLog(name, uuid = uuid) {

    //region Functions
    fun hasUserVoted(userUuid: String) = options.any { it.hasUserVoted(userUuid) }

    fun getPercentageFor(option: PollOption): Float {
        // An option with no votes returns 0 straight away, which also avoids dividing by a zero
        // total. Otherwise, with options {a,b} and {c}, the first option gets 2 / 3 = 0.666.
        return if (option.votes.isEmpty()) 0.0f else option.votes.size.toFloat() / getTotalVotes()
    }

    // Sum of the distinct vote sets of all options
    private fun getTotalVotes() = options.map { it.votes }.toSet().flatten().size
    //endregion

    //region Parcelable
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(uuid)
        parcel.writeInt(options.size)
        options.forEach { it.writeToParcel(parcel, flags) }
    }

    class Creator : Parcelable.Creator<Poll> {
        override fun createFromParcel(parcel: Parcel): Poll {
            val name = parcel.readString()
            val uuid = parcel.readString()
            val size = parcel.readInt()
            // The set is presized to the written count, and exactly that many options are read, so
            // the Parcel position ends where the poll's data ends.
            val options = HashSet<PollOption>(size)
            repeat(size) {
                options.add(PollOption.CREATOR.createFromParcel(parcel))
            }
            return Poll(name, uuid, options)
        }

        override fun newArray(size: Int) = arrayOfNulls<Poll?>(size)
    }

    companion object {
        //region Creator
        @JvmField
        val CREATOR: Parcelable.Creator<Poll> = Creator()
        //endregion
    }
    //endregion

}
