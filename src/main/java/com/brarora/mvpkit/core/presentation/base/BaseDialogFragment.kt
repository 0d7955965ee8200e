/*
 * Base for dialogs whose layout is passed to the DialogFragment constructor. It runs setup hooks
 * once the view exists and provides Rx disposal helpers tied to pause and destroy. Unlike the
 * bottom sheet base, it has no resume hook. Its last hook, attachDestroyObservers, runs during
 * view setup, which pairs it with disposeOnDestroy rather than with pause.
 */
package com.brarora.mvpkit.core.presentation.base

import android.content.res.Resources
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.annotation.LayoutRes
import androidx.fragment.app.DialogFragment
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

abstract class BaseDialogFragment(@LayoutRes layoutResId: Int) : DialogFragment(layoutResId) {
    private val onPauseDisposable = CompositeDisposable()
    private val onDestroyDisposable = CompositeDisposable()

    /**
     * The hooks run in this order each time the view is created: setup, setupViews,
     * attachListeners, attachDestroyObservers.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setup()
        setupViews()
        attachListeners()
        attachDestroyObservers()
    }

    override fun onPause() {
        super.onPause()
        onPauseDisposable.clear()
    }

    override fun onDestroy() {
        super.onDestroy()
        onDestroyDisposable.clear()
    }

    /**
     * Width as a percentage of the screen width; the height wraps the content.
     */
    protected fun setWidthPercent(percentage: Int) {
        // Takes the whole display's width from system resources, not the window's width. For
        // example, 1080 px at 80 gives 864 px.
        val width = Resources.getSystem().displayMetrics.widthPixels * percentage / 100
        // Has no effect while the dialog or its window is null, so call this once the dialog
        // exists.
        dialog?.window?.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    protected fun Disposable.disposeOnPause() = onPauseDisposable.add(this)

    protected fun Disposable.disposeOnDestroy() = onDestroyDisposable.add(this)

    // In Screen setup
    open fun setup() {
    }

    open fun setupViews() {
    }

    open fun attachListeners() {
    }

    open fun attachDestroyObservers() {
    }
}
