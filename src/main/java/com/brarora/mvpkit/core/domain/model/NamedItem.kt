package com.brarora.mvpkit.core.domain.model

import com.brarora.mvpkit.core.util.tools.getKsuid

/**
 * An item known by its name, such as a template. Names are compared in their normalised form.
 */
abstract class NamedItem(override val uuid: String = getKsuid(), open val name: String) : Item(uuid) {

    /**
     * Trimmed and lower case, so "Apple " and "apple" are the same name.
     */
    fun normalisedName() = name.trim().lowercase()

    /**
     * The normalised name with its first letter upper case, for display: "apple pie" becomes
     * "Apple pie".
     */
    fun capitalizedName() = normalisedName().replaceFirstChar { it.uppercase() }

    /**
     * The normalised name without the characters a database key cannot hold ('.', '#', '$', '[',
     * ']', '/').
     */
    fun sanitizedName() = normalisedName().replace(FORBIDDEN_KEY_CHARACTERS, "")
}

internal val FORBIDDEN_KEY_CHARACTERS = Regex("[.#$\\[\\]/]")
