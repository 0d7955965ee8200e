/*
 * Models one poll option whose votes are the uuids of the users who picked it. A vote check is
 * therefore set membership, and a user counts at most once per option. It is parceled as name,
 * uuid, vote count, then each voter uuid, and Creator reads them back in that order.
 */
package com.brarora.mvpkit.poll.domain

import android.os.Parcel
import android.os.Parcelable
import com.brarora.mvpkit.core.domain.model.NamedLog

data class PollOption(
        override val name: String,
        override val uuid: String,
        val votes: HashSet<String>
) : NamedLog(name, uuid = uuid), Parcelable {

    //region Functions
    fun hasUserVoted(userUuid: String) = votes.contains(userUuid)
    //endregion

    //region Parcelable
    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(uuid)
        parcel.writeInt(votes.size)
        votes.forEach { parcel.writeString(it) }
    }

    class Creator : Parcelable.Creator<PollOption> {
        override fun createFromParcel(parcel: Parcel): PollOption {
            val name = parcel.readString()
            val uuid = parcel.readString()
            val size = parcel.readInt()
            val votes = HashSet<String>(size)
            // Reading exactly the written count of strings leaves the Parcel just past this
            // option, which is where Poll's reader expects the next option to start.
            repeat(size) {
                votes.add(parcel.readString())
            }
            return PollOption(name, uuid, votes)
        }

        override fun newArray(size: Int) = arrayOfNulls<PollOption?>(size)
    }

    companion object {
        //region Creator
        @JvmField
        val CREATOR: Parcelable.Creator<PollOption> = Creator()
        //endregion
    }
    //endregion
}
