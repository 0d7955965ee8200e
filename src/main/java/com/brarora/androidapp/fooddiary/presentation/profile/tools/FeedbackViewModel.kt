/*
 * Sends a user's rating and notes as a Feedback record. The repository insert runs after a
 * one-second timer, and RxUtils.defaultSchedulers wraps the whole chain.
 */
package com.brarora.androidapp.fooddiary.presentation.profile.tools

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultFeedbackRepository
import com.brarora.androidapp.fooddiary.domain.model.Feedback
import com.brarora.androidapp.fooddiary.domain.model.LogRating
import com.brarora.androidapp.fooddiary.domain.repository.FeedbackRepository
import com.brarora.androidapp.fooddiary.domain.usecase.user.GetUserDataUseCase
import com.brarora.androidapp.fooddiary.util.RxUtils
import io.reactivex.Completable
import java.util.concurrent.TimeUnit
import org.joda.time.DateTime

class FeedbackViewModel(
        private val feedbackRepository: FeedbackRepository = DefaultFeedbackRepository(),
        private val getUserDataUseCase: GetUserDataUseCase = GetUserDataUseCase()
) : ViewModel() {

    fun submitFeedback(rating: LogRating, notes: String): Completable =
            RxUtils.defaultSchedulers(
                    Completable.timer(1000, TimeUnit.MILLISECONDS)
                            .andThen(feedbackRepository.insert(Feedback(getUserDataUseCase.invoke(), DateTime.now().millis, rating, notes)))
            )

}
