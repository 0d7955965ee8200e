package com.brarora.androidapp.fooddiary.domain.model

import com.brarora.mvpkit.core.domain.model.NamedItem
import com.brarora.mvpkit.core.domain.model.NamedLog

/**
 * Function form of the background property (MoodBitesLogExtensions.kt).
 */
fun NamedLog.getBackground(): ImageResource? = background

fun NamedItem.getBackground(): ImageResource? = background
