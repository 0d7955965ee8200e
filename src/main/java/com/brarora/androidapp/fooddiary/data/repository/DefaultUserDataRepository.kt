package com.brarora.androidapp.fooddiary.data.repository

import com.brarora.androidapp.fooddiary.domain.repository.UserDataRepository
import com.brarora.mvpkit.core.data.FirebaseRepository
import com.google.firebase.database.FirebaseDatabase

import io.reactivex.Completable

class DefaultUserDataRepository : UserDataRepository {

    /**
     * Removes the user's whole data node (foods, moods, notes, ingredients, symptoms, allergens,
     * safe foods). The users/<uuid> record is not touched.
     */
    override fun deleteUserData(uuid: String): Completable = Completable.create { emitter ->
        FirebaseDatabase.getInstance().getReference(FirebaseRepository.userData(uuid, "")).removeValue()
            .addOnSuccessListener { emitter.onComplete() }
            .addOnFailureListener { emitter.onError(it) }
    }
}
