/*
 * Defines the sealed base for tracked metrics, whose identity is the tag: equality and hashing use
 * only the tag, and the display text comes from an optional string resource.
 */
package com.brarora.androidapp.fooddiary.presentation.common.setupview

import androidx.annotation.StringRes
import com.brarora.mvpkit.core.presentation.base.BaseApplication

sealed class TrackedMetric(val tag: String, @StringRes val stringRes: Int? = null) {

    // Localised name when a string resource is set, otherwise the tag.
    override fun toString(): String = stringRes?.let { BaseApplication.getString(it) } ?: tag

    /**
     * Equal only when both share the same runtime class and tag. stringRes is ignored, so Energy
     * never equals Digestion.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as TrackedMetric

        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }
}
