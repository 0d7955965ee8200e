/*
 * Converts food templates between DTO and domain form. Reading drops null entries from each
 * nullable string list, builds model objects, fills ingredient image URLs from the shared
 * ImageUrlCache and decodes each tag with one encoder held in the companion object. Writing
 * flattens allergens and ingredients back to name lists and writes empty tags and tips.
 */
package com.brarora.androidapp.fooddiary.data.repository.mapper

import com.brarora.androidapp.fooddiary.cache.ImageUrlCache
import com.brarora.androidapp.fooddiary.data.repository.dto.FoodTemplateDTO
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.NutriScore
import com.brarora.androidapp.fooddiary.util.validator.FirebaseStringEncoder
import com.brarora.mvpkit.core.data.DTOMapper

class FoodTemplateDTOMapper : DTOMapper<FoodTemplateDTO, FoodTemplate> {

    companion object {
        private val firebaseStringEncoder = FirebaseStringEncoder()
    }

    /**
     * Every ingredient gets the food's whole allergen list. With allergens [milk, soy] and
     * ingredients [flour, butter], both ingredients carry milk and soy.
     */
    override fun toDomain(dto: FoodTemplateDTO): FoodTemplate =
        FoodTemplate(
            name = dto.name ?: "",
            brand = dto.brand ?: "",
            imageUrl = dto.imageUrl ?: "",
            nutriScore = NutriScore.from(dto.nutriScore ?: ""),
            allergens = dto.allergens?.filterNotNull()?.map { AllergenTemplate(it) } ?: emptyList(),
            ingredients = dto.ingredients?.filterNotNull()?.map { ingredientName ->
                val ingredientAllergens = dto.allergens
                    ?.filterNotNull()
                    ?.map { AllergenTemplate(it) }
                    ?: emptyList()

                // Lookup image URL from cache, fallback to empty string if not found
                val imageUrl = ImageUrlCache.get(ingredientName.lowercase()) ?: ""

                // The name is kept as written, while the cache lookup used its lowercased form, so
                // Butter looks up butter.
                IngredientTemplate(
                    name = ingredientName,
                    imageUrl = imageUrl,
                    allergens = ingredientAllergens
                )
            } ?: emptyList(),
            tags = dto.tags?.filterNotNull()?.map { firebaseStringEncoder.decodeString(it) } ?: emptyList()
        )

    override fun toDTO(domain: FoodTemplate): FoodTemplateDTO =
        FoodTemplateDTO(
            uuid = domain.uuid,
            name = domain.name,
            brand = domain.brand,
            imageUrl = domain.imageUrl,
            nutriScore = domain.nutriScore.score,
            allergens = domain.allergens.map { it.name },
            ingredients = domain.ingredients.map { it.name },
            tags = emptyList(),
            tips = emptyList()
        )
}
