package com.brarora.mvpkit.core.data

import com.brarora.mvpkit.core.domain.model.Item
import com.brarora.mvpkit.core.domain.repository.BaseRepository
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import java.lang.reflect.ParameterizedType

/**
 * Items of type T stored as DTOs of type D under databaseRoot, each under its uuid. The DTO class
 * is read from the subclass's type arguments, so a subclass names both types.
 */
abstract class FirebaseRepository<D : DTO, T : Item>(
        /**
         * Read on every access of database, so changing it points the repository elsewhere.
         */
        var databaseRoot: String,
        protected val mapper: DTOMapper<D, T>
) : BaseRepository<T> {

    companion object {

        /**
         * The node of one user's own data: userData/<uuid>/<path>.
         */
        fun userData(uuid: String, path: String) = "userData/$uuid/$path"
    }

    protected val database: DatabaseReference
        get() = FirebaseDatabase.getInstance().getReference(databaseRoot)

    @Suppress("UNCHECKED_CAST")
    private val dtoClass = (javaClass.genericSuperclass as ParameterizedType).actualTypeArguments[0] as Class<D>

    /**
     * Emits nothing while the root holds no value.
     */
    override fun get(): Observable<T> = observe(database) { snapshot -> snapshot.toItem() }

    /**
     * Emits nothing while no item is stored under uuid.
     */
    open fun get(uuid: String): Observable<T> = observe(database.child(uuid)) { snapshot -> snapshot.toItem() }

    /**
     * Fails with NoSuchElementException when no item is stored under uuid.
     */
    override fun getOnce(uuid: String): Single<T> = readOnce(database.child(uuid)) { snapshot -> snapshot.toItem() }

    /**
     * Emits an empty list while the root is empty. Children that are plain values, not objects,
     * are skipped (e.g. a count kept beside the items).
     */
    override fun getAll(): Observable<List<T>> = observe(database) { snapshot -> snapshot.toItems() }

    override fun getAllOnce(): Single<List<T>> = readOnce(database) { snapshot -> snapshot.toItems() }

    /**
     * Writes the item under its uuid, replacing what was stored there.
     */
    override fun insert(item: T): Completable = Completable.fromAction { database.child(item.uuid).setValue(mapper.toDTO(item)) }

    open fun insertAll(items: List<T>): Completable = Completable.fromAction { items.forEach { database.child(it.uuid).setValue(mapper.toDTO(it)) } }

    override fun delete(uuid: String): Completable = Completable.fromAction { database.child(uuid).removeValue() }

    private fun DataSnapshot.toItem(): T? = getValue(dtoClass)?.let { mapper.toDomain(it) }

    private fun DataSnapshot.toItems(): List<T> = children.filter { it.hasChildren() }.mapNotNull { it.toItem() }

    /**
     * Listens while subscribed; every change of the node maps the snapshot again. Null results are
     * not emitted.
     */
    private fun <R : Any> observe(reference: DatabaseReference, map: (DataSnapshot) -> R?): Observable<R> =
            Observable.create { emitter ->
                val listener = object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        try {
                            map(snapshot)?.let { emitter.onNext(it) }
                        } catch (e: Exception) {
                            emitter.tryOnError(e)
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        emitter.tryOnError(error.toException())
                    }
                }
                reference.addValueEventListener(listener)
                emitter.setCancellable { reference.removeEventListener(listener) }
            }

    protected fun <R : Any> readOnce(reference: DatabaseReference, map: (DataSnapshot) -> R?): Single<R> =
            Single.create { emitter ->
                reference.addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onDataChange(snapshot: DataSnapshot) {
                        try {
                            val result = map(snapshot)
                            if (result != null) emitter.onSuccess(result)
                            else emitter.tryOnError(NoSuchElementException("Nothing stored at $reference"))
                        } catch (e: Exception) {
                            emitter.tryOnError(e)
                        }
                    }

                    override fun onCancelled(error: DatabaseError) {
                        emitter.tryOnError(error.toException())
                    }
                })
            }
}
