/*
 * Adds a defaultSchedulers step to Observable, Single and Completable that subscribes on the io
 * scheduler and delivers results on the Android main thread. JVM-named wrappers expose the same
 * step to Java callers.
 */
package com.brarora.androidapp.fooddiary.util

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

@Suppress("unused")
object RxUtils {

    fun <T> Observable<T>.defaultSchedulers(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun <T> Single<T>.defaultSchedulers(): Single<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    fun Completable.defaultSchedulers(): Completable =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /**
     * All three wrappers share the JVM name defaultSchedulersOf. Java tells them apart by
     * parameter type, and each one delegates to the matching extension above.
     */
    @JvmName("defaultSchedulersOf")
    fun <T> defaultSchedulers(observable: Observable<T>): Observable<T> = observable.defaultSchedulers()
    @JvmName("defaultSchedulersOf")
    fun <T> defaultSchedulers(single: Single<T>): Single<T> = single.defaultSchedulers()
    @JvmName("defaultSchedulersOf")
    fun defaultSchedulers(completable: Completable): Completable = completable.defaultSchedulers()
}
