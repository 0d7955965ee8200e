/*
 * Inflates a loading layout whose subtitle and icon start invisible and fade in on separate delays
 * each time the view becomes visible. Each delay is an Rx timer held in a CompositeDisposable. The
 * timers are cleared when the view is hidden or detached, so a pending fade does not fire while
 * the view is hidden.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.github.florent37.viewanimator.ViewAnimator
import io.reactivex.Completable
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.view_loading.view.*

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val disposable = CompositeDisposable()
    // Milliseconds before the icon fades in; the spinnerDelay attribute overrides the 200 ms
    // default.
    private var spinnerDelay = 200L

    init {
        inflate(context, R.layout.view_loading, this)

        context.obtainStyledAttributes(attrs, R.styleable.LoadingView).apply {
            spinnerDelay = getInt(R.styleable.LoadingView_spinnerDelay, 200).toLong()
            recycle()
        }

        subtitle.shuffle()
        reset()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        disposable.clear()
    }

    // Runs when this view or any ancestor changes visibility. Both children are hidden first, so a
    // view that is shown again restarts its fades from zero.
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        subtitle.alpha = 0f
        icon.alpha = 0f

        if (visibility == VISIBLE) reset()
        else disposable.clear()
    }

    // Sets both alphas to 0 and starts two timers, each followed by a 300 ms fade. With the
    // default delay the icon fades in at 200 ms and the subtitle at 1000 ms; a spinnerDelay above
    // 1000 reverses that order.
    fun reset() {
        subtitle.alpha = 0f
        icon.alpha = 0f

        disposable.addAll(
            RxUtils.defaultSchedulers(Completable.timer(1000, TimeUnit.MILLISECONDS))
                .subscribe {
                    ViewAnimator.animate(subtitle)
                        .alpha(subtitle.alpha, 1f)
                        .duration(300)
                        .start()
                },
            RxUtils.defaultSchedulers(Completable.timer(spinnerDelay, TimeUnit.MILLISECONDS))
                .subscribe {
                    ViewAnimator.animate(icon)
                        .alpha(icon.alpha, 1f)
                        .duration(300)
                        .start()
                }
        )
    }
}
