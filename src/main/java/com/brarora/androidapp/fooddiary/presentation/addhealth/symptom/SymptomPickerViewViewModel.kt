/*
 * Holds picked symptoms keyed by name. Adding a symptom whose name already exists replaces the
 * earlier one, and removal matches on name only. getSymptoms follows HashMap iteration order, not
 * insertion order.
 */
package com.brarora.androidapp.fooddiary.presentation.addhealth.symptom

import com.brarora.androidapp.fooddiary.domain.model.health.symptom.Symptom

class SymptomPickerViewViewModel {

    private val symptomsByName = hashMapOf<String, Symptom>()
    fun addSymptom(symptom: Symptom) {
        symptomsByName[symptom.name] = symptom
    }

    fun removeSymptom(symptom: Symptom) {
        symptomsByName.remove(symptom.name)
    }

    fun getSymptoms() = symptomsByName.values.toList()
    fun setSymptoms(newSymptoms: List<Symptom>) = symptomsByName.apply {
        clear()
        putAll(newSymptoms.map { it.name to it })
    }

}
