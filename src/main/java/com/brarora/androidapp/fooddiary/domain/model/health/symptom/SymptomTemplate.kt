/*
 * Holds only a symptom name, passed up to NamedItem.
 */
package com.brarora.androidapp.fooddiary.domain.model.health.symptom

import com.brarora.mvpkit.core.domain.model.NamedItem

data class SymptomTemplate(override val name: String) : NamedItem(name = name)
