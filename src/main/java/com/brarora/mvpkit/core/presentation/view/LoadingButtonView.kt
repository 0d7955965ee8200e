/*
 * Button view that switches between a text state and a loading state by animating its text and
 * root frame, and can play a success animation before calling a callback. The requested enabled
 * state is kept apart from the root's flag, because loading disables the root and setNotLoading
 * restores the requested value. The tint is applied to both the root and the text. The only Rx
 * work is the timer started in success, and it is cleared when the view is detached.
 */
package com.brarora.mvpkit.core.presentation.view

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.StringRes
import com.airbnb.lottie.LottieAnimationView
import com.brarora.mvpkit.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.github.florent37.viewanimator.ViewAnimator
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class LoadingButtonView(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {

    /**
     * The current tint, reapplied to the root by setLoading.
     */
    private var color = BaseApplication.getColor(R.color.highlight)
    private val disposable = CompositeDisposable()
    /**
     * The enabled value last requested through setEnabled; setLoading leaves it alone, so
     * setNotLoading can restore it.
     */
    private var enabledState = true

    init {
        inflate(context, R.layout.view_loading_button_mvpkit, this)

        // get values
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.LoadingButtonView)

        // A missing text attribute becomes an empty string.
        val text = attributes.getString(R.styleable.LoadingButtonView_android_text) ?: ""
        val enabled = attributes.getBoolean(R.styleable.LoadingButtonView_android_enabled, true)

        // set tint
        color = attributes.getColor(
            R.styleable.LoadingButtonView_android_tint,
            BaseApplication.getColor(R.color.highlight)
        )
        setTint(color)

        // set enabled state
        isEnabled = enabled

        // set text
        findViewById<TextView>(R.id.tvText).text = text

        // recycle View out
        attributes.recycle()

        // Begins in the not-loading state, which animates the text in and sets the root's enabled
        // flag and alpha from enabledState.
        setLoading(false)

        // add Animation => bounce
        addSmallBounce(
            findViewById<FrameLayout>(R.id.root),
            findViewById<TextView>(R.id.tvText)
        )
    }

    /**
     * Clearing cancels a pending success timer, so the callback does not fire after the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable.clear()
    }

    /**
     * Both views get the same listener, so a tap on the text or on the surrounding frame triggers
     * it.
     */
    override fun setOnClickListener(listener: OnClickListener?) {
        findViewById<FrameLayout>(R.id.root).setOnClickListener(listener)
        findViewById<TextView>(R.id.tvText).setOnClickListener(listener)
    }

    /**
     * Only the root frame's flag and alpha change; enabledState records the request for later
     * restores.
     */
    override fun setEnabled(enabled: Boolean) {
        enabledState = enabled
        findViewById<FrameLayout>(R.id.root).apply {
            isEnabled = enabled
            alpha = when (enabled) {
                true -> 1f
                false -> 0.2f
            }
        }
    }

    override fun isEnabled(): Boolean {
        return findViewById<FrameLayout>(R.id.root).isEnabled
    }

    fun setText(@StringRes textRes: Int) {
        val text = context.getString(textRes)
        setText(text)
    }

    fun setText(text: String) {
        findViewById<TextView>(R.id.tvText).text = text
    }

    fun setLoading(isLoading: Boolean) {
        when (isLoading) {
            true -> setLoading()
            false -> setNotLoading()
        }
    }

    /**
     * Scales and fades the root to 0 over 300 ms, then shows and plays the Lottie success view.
     * After that view's duration in milliseconds, it invokes onAnimationComplete.
     */
    fun success(onAnimationComplete: () -> Unit) {
        ViewAnimator
            .animate(findViewById<FrameLayout>(R.id.root)).duration(300)
            .scale(findViewById<FrameLayout>(R.id.root).scaleX, 0f)
            .alpha(findViewById<FrameLayout>(R.id.root).alpha, 0f)
            .onStop {
                val success = findViewById<LottieAnimationView>(R.id.success).apply {
                    visibility = View.VISIBLE
                    playAnimation()
                }

                // Completable.timer runs on RxJava's computation scheduler by default, so
                // onAnimationComplete is called off the main thread unless the caller switches
                // threads.
                disposable.add(Completable.timer(success.duration, TimeUnit.MILLISECONDS)
                    .subscribe { onAnimationComplete() })
            }
            .start()
    }

    /**
     * Stored so that setLoading can reapply the same tint to the root.
     */
    fun setTint(color: Int) {
        this.color = color
        findViewById<FrameLayout>(R.id.root).backgroundTintList =
            ColorStateList.valueOf(this.color)
        findViewById<TextView>(R.id.tvText).backgroundTintList = ColorStateList.valueOf(this.color)
    }

    /**
     * Disables the root so it cannot be clicked while loading. Over 300 ms, it shrinks and fades
     * the text out while fading the root in from 0.
     */
    private fun setLoading() {
        findViewById<FrameLayout>(R.id.root).isEnabled = false
        findViewById<FrameLayout>(R.id.root).backgroundTintList = ColorStateList.valueOf(color)

        ViewAnimator
            .animate(findViewById<TextView>(R.id.tvText)).duration(300)
            .scaleX(1f, 0f)
            .alpha(1f, 0f)
            .start()

        ViewAnimator
            .animate(findViewById<FrameLayout>(R.id.root)).duration(300)
            .alpha(0f, 1f)
            .start()
    }

    private fun setNotLoading() {
        // Restores the enabled value that setEnabled last requested, undoing setLoading's forced
        // disable.
        findViewById<FrameLayout>(R.id.root).isEnabled = enabledState
        findViewById<FrameLayout>(R.id.root).alpha = when (enabledState) {
            true -> 1f
            false -> 0.2f
        }

        // Reverses setLoading's text animation, growing and fading the text back in over 300 ms.
        ViewAnimator
            .animate(findViewById<TextView>(R.id.tvText)).duration(300)
            .alpha(0f, 1f)
            .scaleX(0f, 1f)
            .start()

        ViewAnimator
            .animate(findViewById<FrameLayout>(R.id.root)).duration(300)
            .alpha(1f, 0f)
            .start()
    }
}
