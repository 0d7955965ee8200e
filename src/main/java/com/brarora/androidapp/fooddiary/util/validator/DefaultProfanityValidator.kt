package com.brarora.androidapp.fooddiary.util.validator

/**
 * Checks against fixed word and label lists. Text is split into words, so a listed word only
 * counts on its own: "ass" is profane, "class" is not.
 */
class DefaultProfanityValidator : ProfanityValidator {

    override fun containsProfanity(input: String): Boolean {
        return input.lowercase()
            .split("[^a-z]+".toRegex())
            .any { it in PROFANE_WORDS }
    }

    override fun isLabelLikely(label: String): Boolean {
        return label.lowercase().trim() in PROFANE_LABELS
    }

    override fun isAnyLabelLikely(labels: List<String>): Boolean {
        return labels.any { isLabelLikely(it) }
    }

    companion object {
        private val PROFANE_WORDS = setOf(
            "ass", "asshole", "bastard", "bitch", "bollocks", "bullshit", "cock", "crap", "cunt",
            "dick", "dickhead", "fag", "faggot", "fuck", "fucker", "fucking", "motherfucker",
            "nigger", "piss", "prick", "pussy", "shit", "slut", "twat", "wanker", "whore"
        )

        private val PROFANE_LABELS = setOf(
            "nudity", "nude", "explicit nudity", "sexual activity", "underwear", "lingerie",
            "weapon", "gun", "violence", "blood", "drug", "drugs"
        )
    }
}
