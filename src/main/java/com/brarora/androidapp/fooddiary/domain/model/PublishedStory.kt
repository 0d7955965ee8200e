/*
 * Models a published story with text, author, images, tags, two flags and an optional poll id, and
 * makes it passable through Android Parcels. writeToParcel writes the fields in one fixed order
 * and Creator reads them back in that same order, so both must change together.
 */
package com.brarora.androidapp.fooddiary.domain.model

import android.os.Parcel
import android.os.Parcelable

data class PublishedStory(
    override val uuid: String,
    val title: String,
    val content: String,
    val author: String,
    val authorImage: String,
    val image: String,
    val tags: List<String>,
    val isPremium: Boolean,
    val isHighlighted: Boolean,
    val pollId: String?
) : Story(uuid, title), Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(uuid)
        out.writeString(title)
        out.writeString(content)
        out.writeString(author)
        out.writeString(authorImage)
        out.writeString(image)
        out.writeStringList(tags)
        // Booleans go out as 1 or 0; reading treats any nonzero int as true.
        out.writeInt(if (isPremium) 1 else 0)
        out.writeInt(if (isHighlighted) 1 else 0)
        out.writeString(pollId)
    }

    class Creator : Parcelable.Creator<PublishedStory> {
        /**
         * Every string but pollId is read with !!, so a null written for one of them throws here.
         */
        override fun createFromParcel(parcel: Parcel) = PublishedStory(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.createStringArrayList()!!,
            parcel.readInt() != 0,
            parcel.readInt() != 0,
            parcel.readString()
        )

        override fun newArray(size: Int) = arrayOfNulls<PublishedStory>(size)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PublishedStory> = Creator()
    }
}
