/*
 * Describes a logged food entry with its meal, optional photo path and image URL, ingredients and
 * allergens, keyed by a uuid that defaults to a fresh random one. toTemplate derives a
 * FoodTemplate from it. writeToParcel and CREATOR.createFromParcel form a hand-written Parcel
 * format that must stay in lockstep: scalar fields in a fixed order, then each list as a count
 * followed by its items.
 */
package com.brarora.androidapp.fooddiary.domain.model.food

import android.os.Parcel
import android.os.Parcelable
import com.brarora.androidapp.fooddiary.domain.model.ImageResource
import com.brarora.androidapp.fooddiary.domain.model.getBackground
import com.brarora.mvpkit.core.domain.model.NamedLog
import kotlinx.parcelize.parcelableCreator
import java.util.UUID

data class Food(
        override val uuid: String = UUID.randomUUID().toString(),
        override val name: String,
        override val utcCreationTime: Long,
        val notes: String,
        val meal: Meal,
        val photoPath: String? = null,
        val imageUrl: String?,
        val ingredients: List<Ingredient>,
        val allergens: List<Allergen>
) : NamedLog(name, utcCreationTime, uuid), Parcelable {

    fun toTemplate(): FoodTemplate {
        return FoodTemplate(
                name,
                "",
                runCatching { getBackground() as ImageResource.CachedString? }.getOrNull()?.get().orEmpty(),
                NutriScore.UNKNOWN,
                allergens.map { it.toTemplate() },
                ingredients.map { it.toTemplate() },
                emptyList()
        )
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(uuid)
        parcel.writeString(name)
        parcel.writeLong(utcCreationTime)
        parcel.writeString(notes)
        // The meal is stored as its enum name and restored with Meal.valueOf, which throws if the
        // name matches no Meal constant on the reading side.
        parcel.writeString(meal.name)
        parcel.writeString(photoPath)
        parcel.writeString(imageUrl)
        // Example: two ingredients and one allergen write 2, the two ingredients, 1, then the
        // allergen, and the reader sizes its lists from these counts.
        parcel.writeInt(ingredients.size)
        ingredients.forEach { it.writeToParcel(parcel, flags) }
        parcel.writeInt(allergens.size)
        allergens.forEach { it.writeToParcel(parcel, flags) }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Food> {
        override fun createFromParcel(parcel: Parcel): Food {
            val uuid = parcel.readString()!!
            val name = parcel.readString()!!
            val utcCreationTime = parcel.readLong()
            val notes = parcel.readString()!!
            val meal = Meal.valueOf(parcel.readString()!!)
            // Only photoPath and imageUrl may be null, so they are read without !!.
            val photoPath = parcel.readString()
            val imageUrl = parcel.readString()
            // Each list is written as its size followed by the items without null markers
            val ingredientCount = parcel.readInt()
            val ingredients = ArrayList<Ingredient>(ingredientCount)
            repeat(ingredientCount) { ingredients.add(parcelableCreator<Ingredient>().createFromParcel(parcel)) }
            val allergenCount = parcel.readInt()
            val allergens = ArrayList<Allergen>(allergenCount)
            repeat(allergenCount) { allergens.add(Allergen.CREATOR.createFromParcel(parcel)) }
            return Food(uuid, name, utcCreationTime, notes, meal, photoPath, imageUrl, ingredients, allergens)
        }

        override fun newArray(size: Int): Array<Food?> {
            return arrayOfNulls(size)
        }
    }
}
