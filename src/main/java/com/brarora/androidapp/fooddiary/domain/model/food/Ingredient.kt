/*
 * Records an ingredient logged at a moment, with its allergens, and converts it back into a
 * reusable IngredientTemplate.
 */
package com.brarora.androidapp.fooddiary.domain.model.food

import android.os.Parcelable
import com.brarora.androidapp.fooddiary.domain.model.ImageResource
import com.brarora.androidapp.fooddiary.domain.model.getBackground
import com.brarora.mvpkit.core.domain.model.NamedLog
import kotlinx.parcelize.Parcelize

/**
 * utcCreationTime defaults to the current wall-clock time in milliseconds when the caller omits
 * it.
 */
@Parcelize
data class Ingredient(
    override val name: String,
    override val utcCreationTime: Long = System.currentTimeMillis(),
    val allergens: List<Allergen>
) : NamedLog(name, utcCreationTime), Parcelable {

    /**
     * The creation time is dropped. The image URL is the cached background string, or empty when
     * that is null.
     */
    fun toTemplate(): IngredientTemplate {
        return IngredientTemplate(
            name = name,
            imageUrl = (getBackground() as ImageResource.CachedString?)?.get() ?: "",
            allergens = allergens.map {
                it.toTemplate()
            }
        )
    }
}
