/*
 * Callback contract through which RatingView reports the star a user tapped.
 */
package com.brarora.androidapp.fooddiary.presentation.common

interface RatingSelectedListener {
    fun onRatingSelected(rating: Int)
}
