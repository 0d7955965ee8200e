/*
 * Contract for storing one Feedback record; it completes without a value on success or ends in an
 * error.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.Feedback
import io.reactivex.Completable

interface FeedbackRepository {

    fun insert(feedback: Feedback): Completable
}
