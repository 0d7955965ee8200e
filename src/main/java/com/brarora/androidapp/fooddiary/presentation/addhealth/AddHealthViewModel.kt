/*
 * Turns the add/edit health screen's input into Health records, then saves or deletes them through
 * the health repository. Start and completion events are logged to analytics. Every write waits
 * getAddButtonDelay() milliseconds before calling the repository and runs under
 * RxUtils.defaultSchedulers. The returned Completable does nothing until a caller subscribes.
 * Creating and updating both go through insert; an update differs only in carrying the existing
 * uuid.
 */
package com.brarora.androidapp.fooddiary.presentation.addhealth

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.Wellbeing
import com.brarora.androidapp.fooddiary.domain.model.health.wellbeing.WellbeingMetric
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.util.RxUtils
import com.brarora.androidapp.fooddiary.util.getAddButtonDelay
import com.brarora.androidapp.fooddiary.util.analytics.AnalyticsManager
import io.reactivex.Completable
import org.joda.time.DateTime
import java.util.concurrent.TimeUnit

class AddHealthViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val moodRepository: UserHealthRepository = DefaultUserHealthRepository(userRepository.getCurrentUserUuid()!!),
    private val analyticsManager: AnalyticsManager = AnalyticsManager.default
) : ViewModel() {

    fun logCreateMoodStarted() {
        analyticsManager.logEvent("createMoodStarted")
    }

    fun logUpdateMoodStarted() {
        analyticsManager.logEvent("updateMoodStarted")
    }

    fun createMood(
        metrics: List<WellbeingMetric>,
        symptoms: List<Symptom>,
        notes: String,
        time: DateTime
    ): Completable {
        val mood = Health(
            utcCreationTime = time.millis,
            wellbeing = Wellbeing(
                metrics = metrics
            ),
            symptoms = mapToMoodTime(symptoms, time.millis),
            notes = notes
        )
        // The completion event is logged only after both the delay and the insert finish. If the
        // insert fails, the error goes to the subscriber and nothing is logged.
        return RxUtils.defaultSchedulers(
            Completable.timer(getAddButtonDelay(), TimeUnit.MILLISECONDS)
                .andThen(moodRepository.insert(mood))
                .doOnComplete { analyticsManager.logEvent("createMoodCompleted") }
        )
    }

    fun updateMood(
        uuid: String,
        metrics: List<WellbeingMetric>,
        symptoms: List<Symptom>,
        notes: String,
        time: DateTime
    ): Completable {
        val mood = Health(
            uuid = uuid,
            utcCreationTime = time.millis,
            wellbeing = Wellbeing(
                metrics = metrics
            ),
            symptoms = mapToMoodTime(symptoms, time.millis),
            notes = notes
        )
        // The stored record keeps the given uuid, so this write is tied to the existing entry
        // rather than creating a new identity.
        return RxUtils.defaultSchedulers(
            Completable.timer(getAddButtonDelay(), TimeUnit.MILLISECONDS)
                .andThen(moodRepository.insert(mood))
                .doOnComplete { analyticsManager.logEvent("updateMoodCompleted") }
        )
    }

    fun deleteMood(uuid: String): Completable {
        // Deletion follows the same pattern: delay, then the repository call, then a completion
        // event logged only on success.
        return RxUtils.defaultSchedulers(
            Completable.timer(getAddButtonDelay(), TimeUnit.MILLISECONDS)
                .andThen(moodRepository.delete(uuid))
                .doOnComplete { analyticsManager.logEvent("deleteMoodCompleted") }
        )
    }

    /**
     * Every symptom is stamped with the record's own creation time. For example, if time.millis is
     * 1000, each copied symptom gets utcCreationTime 1000. The caller's list is not modified,
     * because a new list of copies is returned.
     */
    private fun mapToMoodTime(symptoms: List<Symptom>, millis: Long): List<Symptom> {
        return symptoms.map { symptom ->
            symptom.copy(utcCreationTime = millis)
        }
    }
}
