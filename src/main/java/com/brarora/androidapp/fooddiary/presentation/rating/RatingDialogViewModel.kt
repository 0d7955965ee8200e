/*
 * Backs the rating dialog: it builds a feedback entry and stores it through the feedback
 * repository, opens the app's store listing, and records the dialog's outcome flags in the rating
 * section of SharedPrefsManager. Every collaborator has a constructor default, so the view model
 * can be created without arguments, and other instances can be passed in instead. sendFeedback
 * returns a Completable for the caller to subscribe to, while the flag methods write straight
 * away.
 */
package com.brarora.androidapp.fooddiary.presentation.rating

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultFeedbackRepository
import com.brarora.androidapp.fooddiary.domain.model.Feedback
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.repository.FeedbackRepository
import com.brarora.androidapp.fooddiary.domain.usecase.user.GetUserDataUseCase
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import io.reactivex.Completable
import org.joda.time.DateTime

class RatingDialogViewModel(
    private val feedbackRepository: FeedbackRepository = DefaultFeedbackRepository(),
    private val getUserDataUseCase: GetUserDataUseCase = GetUserDataUseCase(),
    private val sharedPrefsManager: SharedPrefsManager = SharedPrefsManager(),
) : ViewModel() {

    /**
     * The entry is stamped with the current time in epoch milliseconds and the value from
     * getUserDataUseCase. The arguments are positional, so their order must match the Feedback
     * constructor.
     */
    fun sendFeedback(rating: LogRating, feedback: String): Completable {
        val entry = Feedback(
            getUserDataUseCase(),
            DateTime.now().millis,
            rating,
            feedback,
        )

        return RxUtils.defaultSchedulers(feedbackRepository.insert(entry))
    }

    fun goToStore() {
        val context = BaseApplication.appContext
        try {
            // The market: scheme is tried first and only resolves when a store app handles it. The
            // catch then retries with the web address for the same package name.
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + context.packageName),
            )
            // The application context has no activity task, so startActivity needs
            // FLAG_ACTIVITY_NEW_TASK on both intents.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (ex: ActivityNotFoundException) {
            // No store app installed, open the store in the browser instead
            val intent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + context.packageName),
            )
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * The view model keeps no copy of these flags; each call goes to sharedPrefsManager.rating.
     */
    fun wasFeedbackGiven() = sharedPrefsManager.rating.hasGivenFeedback()

    fun setFeedbackGiven() {
        sharedPrefsManager.rating.setHasGivenFeedback()
    }

    fun setRatingGiven() {
        sharedPrefsManager.rating.setHasGivenRating()
    }

    fun setRatingDenied() {
        sharedPrefsManager.rating.setHasDeniedRating()
    }

    fun resetRatingTick() {
        sharedPrefsManager.rating.resetRatingTick()
    }
}
