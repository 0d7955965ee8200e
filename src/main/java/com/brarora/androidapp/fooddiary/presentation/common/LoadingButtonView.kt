/*
 * Wraps an inflated layout as a button that can swap its label for a progress indicator and can
 * end in a success animation. Clicks, the enabled state and the background tint all live on the
 * inner root view, not on this FrameLayout. textWidth is the width the label shrinks from in
 * setLoading and grows back to in setNotLoading. It comes from the text's paint bounds and, after
 * setText, from the laid-out width. The success timer is held in a CompositeDisposable that is
 * cleared on detach.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.addBounce
import com.github.florent37.viewanimator.ViewAnimator
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.view_loading_button.view.*

class LoadingButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet) : FrameLayout(context, attrs) {

    // Holds the success-animation timer so it can be cancelled when the view leaves the window.
    private val disposable = CompositeDisposable()
    // Width in pixels the label animates from and back to; it stays 0 until updateDestinationWidth
    // or the runnable posted in setText has run.
    private var textWidth = 0
    // Looked up on every access rather than cached.
    private val root: FrameLayout get() = findViewById(R.id.root)
    private val title: TextView get() = findViewById(R.id.tvText)

    init {
        inflate(context, R.layout.view_loading_button, this)

        // A missing loadingButtonText gives an empty label whose width is 0, so the label later
        // grows back to nothing.
        context.obtainStyledAttributes(attrs, R.styleable.LoadingButtonView).apply {
            val text = getString(R.styleable.LoadingButtonView_loadingButtonText) ?: ""
            title.text = text

            updateDestinationWidth(text)
            recycle()
        }

        addBounce(root)
    }

    // Delegates to root without calling super, so the listener is attached to root and never to
    // this FrameLayout.
    override fun setOnClickListener(l: OnClickListener?) {
        root.setOnClickListener(l)
    }

    // Does not call super: only root is enabled or disabled, and its tint is add_food when enabled
    // and dividerColor when disabled.
    override fun setEnabled(enabled: Boolean) {
        root.isEnabled = enabled
        root.backgroundTintList = ColorStateList.valueOf(
            root.context.getColor(
                if (enabled) R.color.add_food else R.color.dividerColor
            )
        )
    }

    override fun isEnabled(): Boolean {
        return root.isEnabled
    }

    // Sets textWidth twice: first from the paint bounds right away, then from title.measuredWidth
    // when the posted runnable runs on the UI thread, which replaces the first value.
    fun setText(textRes: Int) {
        val text = context.getString(textRes)
        title.text = text
        title.post { textWidth = title.measuredWidth }
        updateDestinationWidth(text)
    }

    fun setLoading(isLoading: Boolean) {
        if (isLoading) setLoading() else setNotLoading()
    }

    // Shrinks and fades root to nothing over 300 ms. It then shows and plays the success Lottie
    // view and calls onAnimationComplete after a timer as long as that animation. If the view is
    // detached first, the timer is cleared and the callback never runs.
    fun success(onAnimationComplete: () -> Unit) {
        ViewAnimator.animate(root)
            .duration(300)
            .scale(root.scaleX, 0f)
            .alpha(root.alpha, 0f)
            .onStop {
                success.apply {
                    visibility = View.VISIBLE
                    playAnimation()
                    this@LoadingButtonView.disposable.add(RxUtils.defaultSchedulers(Completable.timer(findViewById<LottieAnimationView>(R.id.success).duration, TimeUnit.MILLISECONDS))
                            .subscribe {
                                onAnimationComplete()
                            })
                }
            }.start()
    }

    // Disables root but keeps the add_food tint. Over 300 ms it collapses the label from textWidth
    // to 0 while fading it, marks it GONE at the end and fades pbLoading in.
    private fun setLoading() {
        root.isEnabled = false
        root.backgroundTintList = ColorStateList.valueOf(context.getColor(R.color.add_food))

        ViewAnimator.animate(tvText)
            .duration(300)
            .width(textWidth.toFloat(), 0f)
            .alpha(1f, 0f)
            .onStop { tvText.visibility = View.GONE }
            .start()

        ViewAnimator.animate(pbLoading)
            .duration(300)
            .alpha(0f, 1f)
            .start()
    }

    // Reverses setLoading: the label becomes VISIBLE as its animation starts and widens from 0
    // back to textWidth while pbLoading fades out.
    private fun setNotLoading() {
        root.isEnabled = true
        root.backgroundTintList = ColorStateList.valueOf(
            context.getColor(
                if (isEnabled) R.color.add_food else R.color.dividerColor
            )
        )

        ViewAnimator.animate(tvText)
            .duration(300)
            .alpha(0f, 1f)
            .width(0f, textWidth.toFloat())
            .onStart { tvText.visibility = View.VISIBLE }
            .start()

        ViewAnimator.animate(pbLoading)
            .duration(300)
            .alpha(1f, 0f)
            .start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable.clear()
    }

    // getTextBounds measures only the glyphs, without the TextView's padding, so the result can be
    // narrower than the measured width that setText uses later.
    private fun updateDestinationWidth(text: String) {
        val bounds = Rect()
        val textPaint: Paint = title.paint
        textPaint.getTextBounds(text, 0, text.length, bounds)
        textWidth = bounds.width()
    }

}
