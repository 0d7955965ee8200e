/*
 * Categories of diary entries, each with a string resource for its display name; getLogType()
 * assigns them to logs.
 */
package com.brarora.androidapp.fooddiary.domain.model

import androidx.annotation.StringRes

import com.brarora.androidapp.fooddiary.R

enum class LogType(@StringRes val nameRes: Int) {
    Food(R.string.food),
    Ingredient(R.string.ingredient),
    Allergen(R.string.allergen),
    Mood(R.string.mood),
    Symptom(R.string.symptom),
    Log(R.string.log),
}
