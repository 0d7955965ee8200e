/*
 * Supplies the list of health entries created on a given calendar day, taken from the current
 * user's health repository. The repository is built from the current user's UUID when the view
 * model is constructed. Because every constructor parameter has a default, the view model can be
 * built with no arguments.
 */
package com.brarora.androidapp.fooddiary.presentation.diary.mood

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserHealthRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.health.Health
import com.brarora.androidapp.fooddiary.domain.repository.UserHealthRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.joda.time.DateTime

/**
 * The !! throws during construction when no current user UUID is available.
 */
class EditDayHealthsViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val moodsRepository: UserHealthRepository = DefaultUserHealthRepository(
        userRepository.getCurrentUserUuid()!!
    )
) : ViewModel() {

    /**
     * Both sides are truncated to local midnight; for example, millis for 14:30 on a date keeps
     * entries created anywhere on that date. Each emission from getAll is filtered again and
     * sorted by ascending utcCreationTime. The work runs on the io scheduler and results arrive on
     * the main thread.
     */
    fun getMoodsForDay(dateTimeMillis: Long): Observable<List<Health>> {
        val dateTime = DateTime(dateTimeMillis).withTimeAtStartOfDay()
        return moodsRepository.getAll().map {
            it.filter { e -> e.creationDateTime().withTimeAtStartOfDay() == dateTime }
                .sortedBy { it.utcCreationTime }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
