/*
 * Produces one merged, de-duplicated list of ingredient templates from the suggested template
 * repository and the current user's own ingredient repository. The two streams are joined with
 * combineLatest, so a fresh list is emitted whenever either side emits, but only after both have
 * emitted at least once.
 */
package com.brarora.androidapp.fooddiary.domain.usecase.ingredient

import com.brarora.androidapp.fooddiary.data.repository.DefaultIngredientTemplateRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserIngredientRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.androidapp.fooddiary.domain.repository.IngredientTemplateRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserIngredientRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository

import io.reactivex.Observable
import io.reactivex.functions.BiFunction

/**
 * The default user ingredient repository is built with the current user's UUID, which is
 * force-unwrapped, so using the defaults throws if that UUID is null.
 */
class GetIngredientsUseCase(
        private val userRepository: UserRepository = DefaultUserRepository(),
        private val ingredientTemplateRepository: IngredientTemplateRepository =
        DefaultIngredientTemplateRepository(),
        private val userIngredientRepository: UserIngredientRepository =
        DefaultUserIngredientRepository(userRepository.getCurrentUserUuid()!!)) {

    operator fun invoke(): Observable<List<IngredientTemplate>> =
            Observable.combineLatest<List<IngredientTemplate>, List<IngredientTemplate>,
                    List<IngredientTemplate>>(ingredientTemplateRepository.getAll(),
                    userIngredientRepository.getAll(),
                    BiFunction { suggestedIngredients: List<IngredientTemplate>,
                                   userIngredients: List<IngredientTemplate> ->
                        val allIngredients = userIngredients + suggestedIngredients
                        // De-dupe ingredients found in both Suggested and User lists of ingredients.
                        val seenNames = HashSet<String>()
                        val uniqueIngredients = ArrayList<IngredientTemplate>()
                        for (ingredient in allIngredients) {
                            // User ingredients come first in allIngredients and HashSet.add
                            // returns false for a name already seen, so when both lists share a
                            // normalised name the user's entry is kept.
                            if (seenNames.add(ingredient.normalisedName())) {
                                uniqueIngredients.add(ingredient)
                            }
                        }
                        uniqueIngredients.toList()
                    })
}
