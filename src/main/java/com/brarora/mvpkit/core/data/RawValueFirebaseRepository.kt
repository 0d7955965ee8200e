package com.brarora.mvpkit.core.data

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.Observable
import io.reactivex.Single

/**
 * Plain values under databaseRoot, read as the database hands them back (Long, Double, Boolean,
 * String, maps and lists), without a DTO. T must match that stored form.
 */
open class RawValueFirebaseRepository<T>(val databaseRoot: String) {

    protected val database: DatabaseReference
        get() = FirebaseDatabase.getInstance().getReference(databaseRoot)

    /**
     * The root's value, again on every change. Emits nothing while the root holds no value.
     */
    @Suppress("UNCHECKED_CAST")
    fun get(): Observable<T> = Observable.create { emitter ->
        val reference = database
        val listener = object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                snapshot.value?.let { emitter.onNext(it as T) }
            }

            override fun onCancelled(error: DatabaseError) {
                emitter.tryOnError(error.toException())
            }
        }
        reference.addValueEventListener(listener)
        emitter.setCancellable { reference.removeEventListener(listener) }
    }

    /**
     * The value under key, read once. Fails with NoSuchElementException when none is stored.
     */
    @Suppress("UNCHECKED_CAST")
    fun getOnce(key: String): Single<T> = Single.create { emitter ->
        val reference = database.child(key)
        reference.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val value = snapshot.value
                if (value != null) emitter.onSuccess(value as T)
                else emitter.tryOnError(NoSuchElementException("Nothing stored at $reference"))
            }

            override fun onCancelled(error: DatabaseError) {
                emitter.tryOnError(error.toException())
            }
        })
    }
}
