/*
 * Models a reason for using the app, identified only by its tag, with a fixed default list that
 * the setup view offers. As with TrackedMetric, equality and hashing look only at the tag. Reasons
 * built with the same tag but different string resources or metrics therefore count as one.
 */
package com.brarora.androidapp.fooddiary.presentation.common.setupview.usagereason

import androidx.annotation.StringRes
import com.brarora.androidapp.fooddiary.presentation.common.setupview.Energy
import com.brarora.androidapp.fooddiary.presentation.common.setupview.TrackedMetric
import com.brarora.mvpkit.core.presentation.base.BaseApplication

class AppUsageReason(
    val tag: String,
    associatedMetrics: Array<TrackedMetric>,
    @StringRes val stringRes: Int? = null
) {

    companion object {
        /**
         * Holds one reason, "Improve Well-being", with no string resource, so toString shows the
         * tag.
         */
        val DefaultUsageReasons: List<AppUsageReason> = listOf(
            AppUsageReason(
                tag = "Improve Well-being",
                associatedMetrics = arrayOf(
                    Energy
                )
            )
        )
    }

    // Localised name when a string resource is set, otherwise the tag.
    override fun toString(): String {
        return stringRes?.let { BaseApplication.getString(it) } ?: tag
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AppUsageReason

        if (tag != other.tag) return false

        return true
    }

    override fun hashCode(): Int {
        return tag.hashCode()
    }
}
