package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.domain.model.Feedback
import com.brarora.androidapp.fooddiary.domain.repository.FeedbackRepository
import com.google.firebase.database.FirebaseDatabase

import io.reactivex.Completable
import java.util.UUID

class DefaultFeedbackRepository : FeedbackRepository {

    /**
     * Stored under "feedback", keyed by the feedback's uuid (its sortable date) and a random uuid,
     * with its fields by name: userData, time, rating, feedback.
     */
    override fun insert(feedback: Feedback): Completable = Completable.fromAction {
        FirebaseDatabase.getInstance().getReference("feedback").child("${feedback.uuid}-${UUID.randomUUID()}").setValue(feedback)
    }
}
