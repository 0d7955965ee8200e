/*
 * Log is a parcelable Item that, by default, stamps each instance with a creation time from
 * getUTCTime() and an id from getKsuid(), and can show that time in the device's zone.
 */
package com.brarora.mvpkit.core.domain.model

import android.os.Parcelable
import com.brarora.mvpkit.core.util.tools.getKsuid
import com.brarora.mvpkit.core.util.tools.getUTCTime
import kotlinx.android.parcel.Parcelize
import org.joda.time.DateTime
import org.joda.time.DateTimeZone

@Parcelize
open class Log(open val utcCreationTime: Long = getUTCTime(),
                  override val uuid: String = getKsuid()) :
        Item(uuid),
        Parcelable {

    /**
     * Joda reads utcCreationTime as epoch milliseconds, and withZone keeps that same instant but
     * presents it in whatever default zone the device has when this is called.
     */
    fun creationDateTime(): DateTime = DateTime(utcCreationTime).withZone(DateTimeZone.getDefault())
}
