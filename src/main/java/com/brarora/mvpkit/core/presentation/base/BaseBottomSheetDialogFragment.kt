/*
 * Base for bottom sheets that inflate a given layout and provide setup hooks and Rx disposal
 * helpers. Subscriptions added with disposeOnPause are cleared on every pause; those added with
 * disposeOnDestroy are cleared when the fragment is destroyed. clear leaves each container usable,
 * so the next resume can add to it again.
 */
package com.brarora.mvpkit.core.presentation.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseBottomSheetDialogFragment(@LayoutRes private val layout: Int) : BottomSheetDialogFragment() {
    private val onPauseDisposable = CompositeDisposable()
    private val onDestroyDisposable = CompositeDisposable()

    /**
     * attachToRoot is false because the dialog adds the returned view itself.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(layout, container, false)

    /**
     * The hooks run in this order each time the view is created: setup, setupViews,
     * attachListeners; attachObservers runs on every resume.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
        setupViews()
        attachListeners()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, after each pause has cleared. An observer subscribed here should
        // be added with disposeOnPause; otherwise it stays subscribed, and a second one joins it
        // on the next resume.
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
