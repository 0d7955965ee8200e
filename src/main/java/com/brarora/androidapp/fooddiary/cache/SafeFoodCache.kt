package com.brarora.androidapp.fooddiary.cache

import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.mvpkit.core.domain.model.Item
import com.brarora.mvpkit.core.domain.model.NamedItem
import com.brarora.mvpkit.core.domain.model.NamedLog

/**
 * The foods the user marked as safe, by capitalized name.
 */
object SafeFoodCache : LocalMapCache<FoodTemplate>("safeFoodCache", FoodTemplate::class.java) {

    /**
     * True when a safe food has the item's name. Items without a name are never safe.
     */
    fun isSafe(item: Item): Boolean = when (item) {
        is NamedItem -> containsKey(item.capitalizedName())
        is NamedLog -> containsKey(item.capitalizedName())
        else -> false
    }
}
