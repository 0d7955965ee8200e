/*
 * A section header showing a title from the titleName XML attribute, a feedback button gated by
 * the show_crisp remote config flag, and a premium button hidden for pro users. Premium visibility
 * is rechecked at construction, on each visibility change, and on every emission of the shared
 * UpdateSubject. Whenever the view becomes visible the title fades in after a short delay. Once
 * the core loop spotlight flow is completed, a spotlight on the feedback button is run through
 * doOnce.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView

import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.presentation.onboarding.CoreLoopSpotlightController
import com.brarora.androidapp.fooddiary.util.PayWallUtils
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.remoteconfig.RemoteConfigManager
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.presentation.base.BaseActivity
import com.brarora.mvpkit.core.util.tools.doOnce
import com.brarora.mvpkit.core.util.tools.getSpotlightHighlight
import com.getkeepsafe.taptargetview.TapTargetSequence
import com.github.florent37.viewanimator.ViewAnimator

import io.reactivex.Completable
import io.reactivex.subjects.PublishSubject
import io.reactivex.disposables.CompositeDisposable

import java.util.concurrent.TimeUnit

class HeaderContentsView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    companion object {
        /**
         * Shared by all instances; the emitted Boolean is ignored, and any emission makes each
         * subscribed header re-evaluate PayWallUtils.isPro().
         */
        val UpdateSubject = PublishSubject.create<Boolean>()
    }

    private val disposable = CompositeDisposable()

    init {
        inflate(context, R.layout.view_header_contents, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.HeaderContentsView)
        // The text is null when the attribute is not set.
        val text = typedArray.getString(R.styleable.HeaderContentsView_titleName)

        val tvSection = findViewById<TextView>(R.id.tvSection)
        tvSection.text = text

        typedArray.recycle()

        findViewById<FeedbackButtonView>(R.id.btFeedback).setVisibleIf(RemoteConfigManager.getDefault().getBoolean("show_crisp"))

        // Subscribed only here in init, while clear() on detach drops it, so a header that is
        // detached and reattached stops reacting to UpdateSubject.
        disposable.add(RxUtils.defaultSchedulers(UpdateSubject).subscribe {
            findViewById<PremiumButtonView>(R.id.btPremium)?.setVisibleIf(!PayWallUtils.isPro())
        })

        findViewById<PremiumButtonView>(R.id.btPremium).setVisibleIf(!PayWallUtils.isPro())

        if (CoreLoopSpotlightController.wasFlowCompleted()) {
            doOnce("feedbackHighlight") {
                showFeedbackHighlight()
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)

        findViewById<PremiumButtonView>(R.id.btPremium).setVisibleIf(!PayWallUtils.isPro())
        // The title is reset to transparent on every visibility change, so it stays hidden while
        // the view is hidden and fades back in below when visible.
        findViewById<TextView>(R.id.tvSection).alpha = 0f

        if (visibility == View.VISIBLE) {
            // After 300 ms the title animates from its current alpha to 1 over 1000 ms; the timer
            // lives in disposable, so detaching cancels a pending fade.
            disposable.add(RxUtils.defaultSchedulers(Completable.timer(300, TimeUnit.MILLISECONDS)).subscribe {
                val tvSection = findViewById<TextView>(R.id.tvSection)
                ViewAnimator.animate(tvSection)
                        .alpha(tvSection.alpha, 1f)
                        .duration(1000)
                        .start()
            })
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        disposable.clear()
    }

    private fun showFeedbackHighlight() {
        val activity = BaseActivity.currentActivity
        val sequence = TapTargetSequence(activity)

        val target = findViewById<FeedbackButtonView>(R.id.btFeedback)
        // The target is not tinted, a tap on the outer circle counts as a cancel, and the sequence
        // continues after a cancel.
        sequence.targets(getSpotlightHighlight(target,
                R.string.spotlight_feedback_title,
                R.string.spotlight_feedback_subtitle
        ).tintTarget(false)).considerOuterCircleCanceled(true).continueOnCancel(true).start()
    }
}
