/*
 * Contract for reading allergen templates as an Observable stream of whole lists.
 */
package com.brarora.androidapp.fooddiary.domain.repository

import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import io.reactivex.Observable

interface AllergenTemplateRepository {

    fun getAll(): Observable<List<AllergenTemplate>>
}
