/*
 * Holds only an allergen name: toAllergen stamps it with a caller-given time, and the Parcelable
 * code carries the name as a single string.
 */
package com.brarora.androidapp.fooddiary.domain.model.food

import android.os.Parcel
import android.os.Parcelable
import com.brarora.mvpkit.core.domain.model.NamedItem

data class AllergenTemplate(override val name: String = "") : NamedItem(name = name), Parcelable {
    /**
     * Round trip example: Allergen("Nuts", 100).toTemplate().toAllergen(200) yields
     * Allergen("Nuts", 200), so the original time is lost.
     */
    fun toAllergen(utcTime: Long): Allergen {
        return Allergen(name, utcTime)
    }

    companion object CREATOR : Parcelable.Creator<AllergenTemplate> {
        override fun createFromParcel(parcel: Parcel): AllergenTemplate {
            return AllergenTemplate(parcel.readString()!!)
        }

        override fun newArray(size: Int): Array<AllergenTemplate?> {
            return arrayOfNulls(size)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
    }
}
