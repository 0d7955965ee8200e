/*
 * Supplies autocomplete suggestions and stores new user symptoms for the add-symptom sheet. Each
 * repository defaults to a concrete implementation. The user symptom repository is scoped to
 * getCurrentUserUuid(), and the !! throws while constructing the view model if that returns null.
 */
package com.brarora.androidapp.fooddiary.presentation.addhealth.symptom

import androidx.lifecycle.ViewModel
import com.brarora.androidapp.fooddiary.data.repository.DefaultSymptomsTemplateRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserSymptomsRepository
import com.brarora.androidapp.fooddiary.domain.model.health.symptom.SymptomTemplate
import com.brarora.androidapp.fooddiary.domain.repository.SymptomTemplateRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserSymptomRepository
import io.reactivex.Completable
import io.reactivex.Observable

class AddSymptomBottomSheetViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val userSymptomRepository: UserSymptomRepository = DefaultUserSymptomsRepository(userRepository.getCurrentUserUuid()!!),
    private val symptomTemplateRepository: SymptomTemplateRepository = DefaultSymptomsTemplateRepository()
) : ViewModel() {

    /**
     * combineLatest emits only after both sources have emitted once, then again on each new list
     * from either. User symptoms come first, so when both lists hold a template with the same
     * normalisedName, distinctBy keeps the user's one.
     */
    fun getSuggestedSymptoms(): Observable<List<SymptomTemplate>> {
        return Observable.combineLatest(
            symptomTemplateRepository.getAll(),
            userSymptomRepository.getAll()
        ) { commonSymptoms, userSymptoms ->
            (userSymptoms + commonSymptoms).distinctBy { it.normalisedName() }
        }
    }

    /**
     * Stored names are always lowercase, whatever case the user typed.
     */
    fun createUserSymptom(name: String): Completable {
        return userSymptomRepository.insert(
            SymptomTemplate(
                name.lowercase()
            )
        )
    }
}
