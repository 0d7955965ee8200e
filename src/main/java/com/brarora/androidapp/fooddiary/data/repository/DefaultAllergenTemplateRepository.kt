package com.brarora.androidapp.fooddiary.data.repository

import android.content.Context
import com.brarora.androidapp.fooddiary.domain.model.DefaultAllergen
import com.brarora.androidapp.fooddiary.domain.model.food.AllergenTemplate
import com.brarora.androidapp.fooddiary.domain.repository.AllergenTemplateRepository
import io.reactivex.Observable

/**
 * The default allergens ship with the app: one template per DefaultAllergen, named in the current
 * locale, in declaration order. The Observable emits once and completes.
 */
class DefaultAllergenTemplateRepository(private val context: Context) : AllergenTemplateRepository {

    override fun getAll(): Observable<List<AllergenTemplate>> =
        Observable.fromCallable { DefaultAllergen.values().map { AllergenTemplate(context.getString(it.nameRes)) } }
}
