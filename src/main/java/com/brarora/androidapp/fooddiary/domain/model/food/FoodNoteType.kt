/*
 * The two note kinds that FoodNote.type chooses between: REGULAR and WARNING.
 */
package com.brarora.androidapp.fooddiary.domain.model.food

enum class FoodNoteType {
    REGULAR, WARNING
}
