/*
 * Builds a stream of allergen templates that merges the built-in templates with the current user's
 * own allergens, dropping any entry whose normalised name was already seen. combineLatest
 * recomputes the merged list whenever either repository source emits, once both have emitted at
 * least once. Before the merged results, the stream first relays what the template source emits on
 * its own.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.allergen

import com.brarora.androidapp.fooddiary.data.repository.DefaultAllergenTemplateRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserAllergenRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.androidapp.fooddiary.domain.repository.AllergenTemplateRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserAllergenRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.mvpkit.core.presentation.base.BaseApplication

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * The default user allergen repository is built from the current user's UUID with !!, so omitting
 * that argument throws a NullPointerException when no UUID is available.
 */
class GetAllergensUseCase(
        private val userRepository: UserRepository = DefaultUserRepository(),
        private val allergenTemplateRepository: AllergenTemplateRepository = DefaultAllergenTemplateRepository(
            BaseApplication.appContext
        ),
        private val userAllergenRepository: UserAllergenRepository = DefaultUserAllergenRepository(
            userRepository.getCurrentUserUuid()!!
        )
) {

    fun invoke(): Observable<List<AllergenTemplate>> {
        return Observable.combineLatest(
                allergenTemplateRepository.getAll(),
                userAllergenRepository.getAll(),
                BiFunction { defaultAllergens: List<AllergenTemplate>, userAllergens: List<AllergenTemplate> ->
                    val allAllergens = defaultAllergens + userAllergens

                    // Keep only the first allergen for each normalised name
                    val seenNames = mutableSetOf<String>()
                    // Templates come first in the concatenation, so a user allergen whose
                    // normalised name matches a template is the one dropped. seenNames is fresh
                    // for every emission.
                    allAllergens
                            .asSequence()
                            .filter { seenNames.add(it.normalisedName()) }
                            .toList()
                }
        ).startWith(allergenTemplateRepository.getAll())
    }
}
