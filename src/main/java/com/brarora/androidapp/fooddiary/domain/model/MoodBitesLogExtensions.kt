/*
 * Presentation extensions that choose a color, background, icon and category for diary logs by
 * checking their runtime subtype. Allergens take their color and icon from one shared
 * AllergenResFactory. Other named entries look first for a locally cached photo path keyed by
 * normalised name, then a food's own image URL, then a cached URL. Every result goes through
 * ImageResource.from, so an Int becomes a drawable resource, a String a URL and a File a photo.
 */
package com.brarora.androidapp.fooddiary.domain.model

import androidx.annotation.ColorRes

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.cache.ImageUrlCache
import com.brarora.androidapp.fooddiary.cache.PhotoPathCache
import com.brarora.androidapp.fooddiary.domain.model.food.Allergen
import com.brarora.androidapp.fooddiary.domain.model.food.Food
import com.brarora.androidapp.fooddiary.domain.model.food.FoodTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.Ingredient
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.presentation.common.allergen.AllergenResFactory
import com.brarora.mvpkit.core.domain.model.Log
import com.brarora.mvpkit.core.domain.model.NamedItem
import com.brarora.mvpkit.core.domain.model.NamedLog
import com.brarora.mvpkit.core.presentation.base.BaseApplication

import java.io.File

/**
 * One factory instance shared by the color, background and icon getters below.
 */
private val allergenResFactory = AllergenResFactory()

/**
 * Non-allergen logs get the transparent color, so callers always receive a usable color resource.
 */
@get:ColorRes
val Log.colorRes: Int
    get() = when (this) {
        is Allergen -> allergenResFactory.getColorResFor(this, BaseApplication.getAppContext())
        else -> R.color.transparent
    }

// This can return a File, String (cached url), Int (color icon) or null
val NamedLog.background: ImageResource?
    get() {
        // The photo path map is reloaded on each access; when it is null or has no entry for this
        // name, file stays null and the URL fallbacks apply.
        val files = PhotoPathCache.loadLocal()
        val file = files?.get(normalisedName())
            ?.run { File(this) }
        // For Food the order matters: a local photo wins over the food's imageUrl, which wins over
        // the URL cache lookup.
        return when (this) {
            is Food -> when {
                file != null -> ImageResource.from(file)
                imageUrl != null -> ImageResource.from(imageUrl)
                else -> ImageResource.from(ImageUrlCache.get(normalisedName()))
            }
            is Allergen -> ImageResource.from(
                allergenResFactory.getColorResFor(this, BaseApplication.getAppContext()),
            )
            else -> when {
                file != null -> ImageResource.from(file)
                else -> ImageResource.from(ImageUrlCache.get(normalisedName()))
            }
        }
    }

/**
 * Every non-allergen gets the transparent color ID, which from() wraps as an IconRes like any
 * other Int.
 */
val NamedLog.icon: ImageResource?
    get() {
        return when (this) {
            is Allergen -> ImageResource.from(
                allergenResFactory.getIconResFor(this, BaseApplication.getAppContext()),
            )
            else -> ImageResource.from(R.color.transparent)
        }
    }

// This can return a File or a String (cached url) or null
val NamedItem.background: ImageResource?
    get() {
        val files = PhotoPathCache.loadLocal()
        val file = files?.get(normalisedName())
            ?.run { File(this) }
        // Unlike the NamedLog version, a FoodTemplate without a local photo uses only its own
        // imageUrl and never consults the URL cache.
        return when {
            file != null -> ImageResource.from(file)
            else -> when (this) {
                is FoodTemplate -> ImageResource.from(imageUrl)
                else -> ImageResource.from(ImageUrlCache.get(normalisedName()))
            }
        }
    }

/**
 * Subtypes are checked in order and the first match wins; Health maps to Mood and anything
 * unmatched maps to Log.
 */
fun Log.getLogType() = when (this) {
    is Food -> LogType.Food
    is Ingredient -> LogType.Ingredient
    is Allergen -> LogType.Allergen
    is Health -> LogType.Mood
    is Symptom -> LogType.Symptom
    else -> LogType.Log
}
