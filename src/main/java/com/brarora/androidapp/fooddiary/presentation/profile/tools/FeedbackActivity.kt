/*
 * Collects a rating and optional text feedback and sends them through FeedbackViewModel. The
 * submit button is usable only while the rating selector holds a pick. It shows a loading state
 * during the send. On success it closes the screen with a thank-you toast; on failure it stays
 * open with a warning toast so the user can send again.
 */
package com.brarora.androidapp.fooddiary.presentation.profile.tools

import androidx.lifecycle.ViewModelProvider
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import com.brarora.androidapp.fooddiary.presentation.common.lograting.LogRatingSelectorView
import com.brarora.androidapp.fooddiary.util.addBounce
import com.brarora.mvpkit.core.util.tools.debounce
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_feedback.*

class FeedbackActivity : MoodBitesActivity(R.layout.activity_feedback) {

    private lateinit var viewModel: FeedbackViewModel

    override fun setup() {
        // ViewModelProvider scoped to this activity returns the same view model when the activity
        // is recreated.
        viewModel = ViewModelProvider(this).get(FeedbackViewModel::class.java)
    }

    override fun setupViews() {
        addBounce(btSubmit)
        // Submit stays disabled until a rating is picked, because the click handler's
        // rating!! needs a selected rating.
        btSubmit.isEnabled = false
    }

    override fun attachListeners() {
        btSubmit.setOnClickListener {
            debounce {
                disposeOnDestroy(viewModel.submitFeedback(rating.rating!!, etFeedback.text.toString())
                    .doOnSubscribe { btSubmit.setLoading(true) }
                    .doOnTerminate { btSubmit.setLoading(false) }
                    .subscribe({
                        finish()
                        Toasty.success(this, R.string.thank_you_for_feedback).show()
                    }, { error ->
                        Toasty.warning(this, R.string.something_went_wrong, Toasty.LENGTH_SHORT).show()
                    }))
            }
        }

        rating.setListener(object : LogRatingSelectorView.LogRatingListener {
            override fun onRatingSelected(logRating: LogRating) {
                btSubmit.alpha = 1f
                btSubmit.isEnabled = true
            }

            // Whenever the selector expands, submit drops to half opacity and is disabled until
            // onRatingSelected fires again.
            override fun onExpanded() {
                btSubmit.alpha = 0.5f
                btSubmit.isEnabled = false
            }
        })
    }
}
