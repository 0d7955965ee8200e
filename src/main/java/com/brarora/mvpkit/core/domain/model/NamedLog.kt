package com.brarora.mvpkit.core.domain.model

import com.brarora.mvpkit.core.util.tools.getKsuid
import com.brarora.mvpkit.core.util.tools.getUTCTime

/**
 * A log known by its name, such as a food or a symptom. Names are compared in their normalised
 * form, as in NamedItem.
 */
abstract class NamedLog(
        open val name: String,
        override val utcCreationTime: Long = getUTCTime(),
        override val uuid: String = getKsuid()
) : Log(utcCreationTime, uuid) {

    fun normalisedName() = name.trim().lowercase()

    fun capitalizedName() = normalisedName().replaceFirstChar { it.uppercase() }

    fun sanitizedName() = normalisedName().replace(FORBIDDEN_KEY_CHARACTERS, "")
}
