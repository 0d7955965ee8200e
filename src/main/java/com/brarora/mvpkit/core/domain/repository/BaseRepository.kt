package com.brarora.mvpkit.core.domain.repository

import com.brarora.mvpkit.core.domain.model.Item
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single

/**
 * A collection of items kept under one root. The Observables emit again whenever the stored data
 * changes; the Single forms read once.
 */
interface BaseRepository<T : Item> {

    /**
     * The root itself read as one item, e.g. a node that holds a whole document.
     */
    fun get(): Observable<T>

    fun getOnce(uuid: String): Single<T>

    fun getAll(): Observable<List<T>>

    fun getAllOnce(): Single<List<T>>

    fun insert(item: T): Completable

    fun delete(uuid: String): Completable
}
