package com.brarora.mvpkit.core.presentation.base

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseActivity(@LayoutRes layoutResId: Int) : AppCompatActivity(layoutResId) {
    private val onPauseDisposable = CompositeDisposable()
    private val onDestroyDisposable = CompositeDisposable()

    companion object {
        // The last activity to be created or resumed. Views inflated during onCreate may already
        // read it.
        lateinit var currentActivity: BaseActivity
            private set
    }

    /**
     * The content view is set by AppCompatActivity; the hooks then run in this order: setup,
     * setupViews, attachListeners; attachObservers runs on every resume.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        currentActivity = this
        super.onCreate(savedInstanceState)
        setup()
        setupViews()
        attachListeners()
    }

    override fun onResume() {
        super.onResume()
        currentActivity = this
        // Runs on every resume, so subscriptions made here should be disposed on pause.
        attachObservers()
    }

    override fun onPause() {
        super.onPause()
        onPauseDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        onDestroyDisposable.clear()
    }

    protected fun disposeOnPause(disposable: Disposable) = onPauseDisposable.add(disposable)

    @JvmName("disposeOnPauseExtension")
    protected fun Disposable.disposeOnPause() = onPauseDisposable.add(this)

    protected fun disposeOnDestroy(disposable: Disposable) = onDestroyDisposable.add(disposable)

    @JvmName("disposeOnDestroyExtension")
    protected fun Disposable.disposeOnDestroy() = onDestroyDisposable.add(this)

    // In Screen setup
    open fun setup() {
    }

    open fun setupViews() {
    }

    open fun attachListeners() {
    }

    open fun attachObservers() {
    }
}
