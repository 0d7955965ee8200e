/*
 * Base fragment that runs a fixed sequence of overridable setup hooks and ties Rx subscriptions to
 * the lifecycle. Subscriptions added with disposeOnPause are cleared in onPause, and
 * attachObservers runs again on each onResume to resubscribe them. Subscriptions added with
 * disposeOnDestroy last until onDestroy. A static field records the class name of the most
 * recently resumed fragment.
 */
package com.brarora.mvpkit.core.presentation.base

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseFragment( @LayoutRes layoutResId: Int) : Fragment(layoutResId) {
    /**
     * clear(), not dispose(), is used on both containers, so they stay usable and accept new
     * subscriptions after each pause.
     */
    private val onPauseDisposable = CompositeDisposable()
    private val onDestroyDisposable = CompositeDisposable()

    companion object{
        private var CurrentFragmentName: String? = null
        fun getCurrentFragmentName(): String? = CurrentFragmentName
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs once per view creation, in this order, so listeners and destroy-scoped observers
        // can rely on the views that setupViews configured.
        setup()
        setupViews()
        attachListeners()
        attachDestroyObservers()
    }

    override fun onResume() {
        super.onResume()
        // Static and shared by every BaseFragment; it is overwritten on each resume and never
        // reset on pause.
        CurrentFragmentName = this.javaClass.name
        // Called on every resume because onPause cleared the pause-scoped subscriptions.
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

    protected fun Disposable.disposeOnPause() = onPauseDisposable.add(this)

    /**
     * The JvmName keeps this function's JVM signature apart from the extension above, which also
     * compiles to a method taking a Disposable.
     */
    @JvmName("disposeOnPauseFunction")
    protected fun disposeOnPause(disposable: Disposable) = onPauseDisposable.add(disposable)

    // In Screen setup
    open fun setup() {
    }

   open fun setupViews() {
    }

    open fun attachListeners() {
    }

    open fun attachDestroyObservers() {
    }

    open fun attachObservers() {
    }

    protected fun Disposable.disposeOnDestroy() = onDestroyDisposable.add(this)
}
