/*
 * Runs a two-step rating prompt. The user first rates the app and can leave text feedback, and
 * only ratings of 3 or more go on to a second layout that asks for a store review. The view model
 * keeps the given and denied flags and a rating tick. This fragment reads wasFeedbackGiven to pick
 * the starting layout and resets the tick whenever the dialog closes.
 */
package com.brarora.androidapp.fooddiary.presentation.rating

import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingSelectorView
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import com.brarora.androidapp.fooddiary.util.dpToPx
import com.brarora.mvpkit.core.presentation.base.BaseDialogFragment
import com.brarora.mvpkit.core.util.tools.debounce
import com.brarora.mvpkit.core.util.tools.hideKeyboard
import com.github.florent37.viewanimator.ViewAnimator
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.dialog_rating.*

class RatingDialogFragment : BaseDialogFragment(R.layout.dialog_rating) {

    private lateinit var viewModel: RatingDialogViewModel
    private val analyticsManager = AnalyticsManager.getDefault()

    override fun setup() {
        viewModel = ViewModelProvider(this).get(RatingDialogViewModel::class.java)
        setWidthPercent(90)
        // Not cancelable, so back presses and outside touches don't close it; it closes only
        // through its buttons.
        isCancelable = false
    }

    override fun setupViews() {
        addBounce(submitFeedback, giveRating, denyRating, btClose)
        // If feedback was already sent, the dialog opens straight on the store-review layout.
        if (viewModel.wasFeedbackGiven()) {
            showRatingLayout()
        } else {
            showFeedbackLayout()
        }
    }

    override fun attachListeners() {
        btClose.setOnClickListener {
            debounce {
                viewModel.resetRatingTick()
                dismiss()
            }
        }
        rating.setListener(object : LogRatingSelectorView.LogRatingListener {
            override fun onRatingSelected(logRating: LogRating) {
                submitFeedback.apply {
                    isEnabled = true
                    setTextColor(resources.getColor(R.color.toolbar_blue, null))
                }
                // A rating of 2 or below gets the negative hint and 3 or above the positive one.
                // For example, 2 gets negative and 3 gets positive, the same split used on submit.
                if (logRating.rating <= 2) feedback.hint = getString(R.string.feedback_dialog_input_hint_negative) else feedback.hint = getString(R.string.feedback_dialog_input_hint_positive)
                expandFeedbackBox()
            }

            override fun onExpanded() {
                submitFeedback.apply {
                    isEnabled = false
                    setTextColor(resources.getColor(R.color.dividerColor, null))
                }
            }
        })
        submitFeedback.setOnClickListener {
            debounce {
                // rating!! holds because submit is enabled only after onRatingSelected and is
                // disabled again on expand.
                val rating = rating.rating!!
                // The send is fire-and-forget: the flag and the layout switch follow at once,
                // without waiting for its result.
                viewModel.sendFeedback(rating, feedback.text.toString()).subscribe({}, {})
                viewModel.setFeedbackGiven()
                // A rating of 3 or more moves on to the store-review layout; lower ratings get a
                // thank-you toast and the dialog closes.
                if (rating.rating >= 3) showRatingLayout() else {
                    Toasty.success(requireContext(), R.string.thank_you_for_feedback, Toast.LENGTH_LONG).show()
                    dismiss()
                }
            }
        }
        giveRating.setOnClickListener {
            debounce {
                viewModel.setRatingGiven()
                viewModel.goToStore()
                analyticsManager.logEvent("reviewGiven", "source" to "in-store")
                dismiss()
            }
        }
        denyRating.setOnClickListener {
            debounce {
                viewModel.setRatingDenied()
                dismiss()
            }
        }
    }

    // Runs for every dismissal path, including the store and deny buttons, so the rating tick is
    // reset however the dialog closes.
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        viewModel.resetRatingTick()
    }

    private fun expandFeedbackBox() {
        // Animates from the box's current height and alpha, so picking a new rating while it is
        // open just settles at 160dp and full opacity.
        ViewAnimator.animate(feedback)
                .height(feedback.height, dpToPx(160))
                .alpha(feedback.alpha, 1f)
                .duration(300)
                .start()
    }

    private fun collapseFeedbackBox() {
        ViewAnimator.animate(feedback)
                .height(feedback.height, dpToPx(0))
                .alpha(feedback.alpha, 0f)
                .duration(300)
                .start()
        hideKeyboard()
    }

    private fun showRatingLayout() {
        // The rating layout is made visible before animating so its fade-in and growth to 320dp
        // are seen. Meanwhile the feedback layout shrinks to 0 and fades out over the same 300 ms.
        llRating.visibility = View.VISIBLE
        ViewAnimator.animate(llRating)
                .alpha(llRating.alpha, 1f)
                .height(llRating.height, dpToPx(320))
                .duration(300)
                .start()

        ViewAnimator.animate(llFeedback)
                .alpha(llFeedback.alpha, 0f)
                .height(llFeedback.height, dpToPx(0))
                .duration(300)
                .start()
    }

    private fun showFeedbackLayout() {
        // Only fades in; the height is left to the layout.
        ViewAnimator.animate(llFeedback)
                .alpha(llFeedback.alpha, 1f)
                .duration(500)
                .start()
    }

}
