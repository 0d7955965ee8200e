/*
 * Lets the ingredient picker bottom sheet load allergen and ingredient lists and save a chosen
 * allergen or ingredient for the current user. Both lists come straight from their use cases.
 * Saves go through the user-scoped repositories, each wrapped by RxUtils.defaultSchedulers. When
 * the defaults are used, a current user UUID must exist at construction, since both user
 * repositories are built from it.
 */
package com.brarora.androidapp.fooddiary.presentation.addfood.activity.ingredientpicker

import androidx.lifecycle.ViewModel

import com.brarora.androidapp.fooddiary.data.repository.DefaultUserAllergenRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserIngredientRepository
import com.brarora.androidapp.fooddiary.data.repository.DefaultUserRepository
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.androidapp.fooddiary.domain.model.food.IngredientTemplate
import com.brarora.androidapp.fooddiary.domain.repository.UserAllergenRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserIngredientRepository
import com.brarora.androidapp.fooddiary.domain.repository.UserRepository
import com.brarora.androidapp.fooddiary.domain.usecase.allergen.GetAllergensUseCase
import com.brarora.androidapp.fooddiary.domain.usecase.ingredient.GetIngredientsUseCase
import com.brarora.androidapp.fooddiary.util.RxUtils

import io.reactivex.Completable
import io.reactivex.Observable

class IngredientPickerBottomSheetViewModel(
    private val userRepository: UserRepository = DefaultUserRepository(),
    private val getAllergensUseCase: GetAllergensUseCase = GetAllergensUseCase(),
    private val getIngredientsUseCase: GetIngredientsUseCase = GetIngredientsUseCase(),
    private val userAllergenRepository: UserAllergenRepository =
        DefaultUserAllergenRepository(userRepository.getCurrentUserUuid()!!),
    private val userIngredientRepository: UserIngredientRepository =
        DefaultUserIngredientRepository(userRepository.getCurrentUserUuid()!!)
) : ViewModel() {

    /**
     * Returned as the use case gives it, with no scheduler wrapping, unlike the two save methods.
     */
    fun getAllergens(): Observable<List<AllergenTemplate>> = getAllergensUseCase.invoke()

    fun getIngredients(): Observable<List<IngredientTemplate>> = getIngredientsUseCase.invoke()

    /**
     * Whether the insert runs depends on the caller subscribing to the returned Completable.
     */
    fun saveAllergen(allergen: AllergenTemplate): Completable =
        RxUtils.defaultSchedulers(userAllergenRepository.insert(allergen))

    fun saveIngredient(ingredient: IngredientTemplate): Completable =
        RxUtils.defaultSchedulers(userIngredientRepository.insert(ingredient))

}
