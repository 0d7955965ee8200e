/*
 * Maps Nutri-Score grade letters to enum values.
 */
package com.brarora.androidapp.fooddiary.domain.model.food

enum class NutriScore(val score: String) {

    A("a"),
    B("b"),
    C("c"),
    D("d"),
    E("e"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Matching ignores case, so "B" gives B. Any other text gives UNKNOWN.
         */
        fun from(score: String): NutriScore {
            return when (score.lowercase()) {
                A.score -> A
                B.score -> B
                C.score -> C
                D.score -> D
                E.score -> E
                else -> UNKNOWN
            }
        }
    }
}
