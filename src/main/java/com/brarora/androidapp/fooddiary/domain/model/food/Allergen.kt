/*
 * Holds an allergen name with a UTC creation time, drops the time when turned into an
 * AllergenTemplate, and crosses Android Parcels as a string followed by a long.
 */
package com.brarora.androidapp.fooddiary.domain.model.food

import android.os.Parcel
import android.os.Parcelable
import com.brarora.mvpkit.core.domain.model.NamedLog

data class Allergen(override val name: String, override val utcCreationTime: Long) : NamedLog(name, utcCreationTime), Parcelable {

    fun toTemplate(): AllergenTemplate {
        return AllergenTemplate(name)
    }

    companion object CREATOR : Parcelable.Creator<Allergen> {
        /**
         * Reads in the order writeToParcel writes, and the !! throws if the name slot held null.
         */
        override fun createFromParcel(parcel: Parcel): Allergen {
            return Allergen(
                    parcel.readString()!!,
                    parcel.readLong())
        }

        override fun newArray(size: Int): Array<Allergen?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeLong(utcCreationTime)
    }
}
