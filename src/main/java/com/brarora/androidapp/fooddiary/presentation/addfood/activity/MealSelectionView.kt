/*
 * Declares MealSelectionView as an empty class with no members.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity

class MealSelectionView
