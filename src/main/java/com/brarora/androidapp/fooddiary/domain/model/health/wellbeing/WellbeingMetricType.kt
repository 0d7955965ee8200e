/*
 * Defines the fixed set of wellbeing metrics. Each constant bundles a string, a drawable and a
 * color resource id with a hidden flag, so one constant is enough to label, draw and tint a
 * metric. The constants' order of declaration is their enum order. A companion supplies a starter
 * selection of three of them. Turning a constant into a string goes through its name resource, not
 * the constant name.
 */
package com.brarora.androidapp.fooddiary.domain.model.health.wellbeing

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication

/**
 * hidden defaults to false, so a constant is visible unless it opts out. Of the constants declared
 * here, only OTHER sets it to true. The annotations on the three ids let lint check that callers
 * pass the matching resource kind.
 */
enum class WellbeingMetricType(@StringRes val nameRes: Int, @DrawableRes val iconRes: Int, @ColorRes val colorRes: Int, val hidden: Boolean = false) {

    MOOD             (nameRes = R.string.metric_mood,              iconRes = R.drawable.ic_metric_mood,              colorRes = R.color.metric_mood),
    ENERGY           (nameRes = R.string.metric_energy,            iconRes = R.drawable.ic_metric_energy,            colorRes = R.color.metric_energy),
    DIGESTION        (nameRes = R.string.metric_digestion,         iconRes = R.drawable.ic_metric_digestion,         colorRes = R.color.metric_digestion),
    MENTAL_CLARITY   (nameRes = R.string.metric_mental_clarity,    iconRes = R.drawable.ic_metric_mental_clarity,    colorRes = R.color.metric_mental_clarity),
    SLEEP_QUALITY    (nameRes = R.string.metric_sleep_quality,     iconRes = R.drawable.ic_metric_sleep_quality,     colorRes = R.color.metric_sleep_quality),
    STRESS           (nameRes = R.string.metric_stress,            iconRes = R.drawable.ic_metric_stress,            colorRes = R.color.metric_stress),
    FATIGUE          (nameRes = R.string.metric_fatigue,           iconRes = R.drawable.ic_metric_fatigue,           colorRes = R.color.metric_fatigue),
    ANXIETY          (nameRes = R.string.metric_anxiety,           iconRes = R.drawable.ic_metric_anxiety,           colorRes = R.color.metric_anxiety),
    DEPRESSION       (nameRes = R.string.metric_depression,        iconRes = R.drawable.ic_metric_depression,        colorRes = R.color.metric_depression),
    HEADACHE         (nameRes = R.string.metric_headache,          iconRes = R.drawable.ic_metric_headache,          colorRes = R.color.metric_headache),
    CONFIDENCE       (nameRes = R.string.metric_confidence,        iconRes = R.drawable.ic_metric_confidence,        colorRes = R.color.metric_confidence),
    MOTIVATION       (nameRes = R.string.metric_motivation,        iconRes = R.drawable.ic_metric_motivation,        colorRes = R.color.metric_motivation),
    APPETITE         (nameRes = R.string.metric_appetite,          iconRes = R.drawable.ic_metric_appetite,          colorRes = R.color.metric_appetite),
    FOCUS            (nameRes = R.string.metric_focus,             iconRes = R.drawable.ic_metric_focus,             colorRes = R.color.metric_focus),
    LIFE_SATISFACTION(nameRes = R.string.metric_life_satisfaction, iconRes = R.drawable.ic_metric_life_satisfaction, colorRes = R.color.metric_life_satisfaction),
    PRESENCE         (nameRes = R.string.metric_presence,          iconRes = R.drawable.ic_metric_presence,          colorRes = R.color.metric_presence),
    PRODUCTIVITY     (nameRes = R.string.metric_productivity,      iconRes = R.drawable.ic_metric_productivity,      colorRes = R.color.metric_productivity),
    PHYSICAL_STRENGTH(nameRes = R.string.metric_physical_strength, iconRes = R.drawable.ic_metric_physical_strength, colorRes = R.color.metric_physical_strength),

    /**
     * OTHER reuses general resources instead of metric-specific ones: the shared other string, a
     * bar-chart icon and the overall chart color. It is the one hidden entry.
     */
    OTHER(nameRes = R.string.other, iconRes = R.drawable.ic_bar_chart, colorRes = R.color.overall_chart, hidden = true);

    /**
     * Returns what BaseApplication.getString gives for nameRes, so string templates and default
     * adapters show the resource text, not the enum name. Use name when a stable key is needed.
     */
    override fun toString(): String {
        return BaseApplication.getString(nameRes)
    }

    companion object {

        /**
         * Returns MOOD, ENERGY and DIGESTION in that order, as a new read-only list on each call.
         */
        fun getDefault(): List<WellbeingMetricType> {
            return listOf(MOOD, ENERGY, DIGESTION)
        }
    }
}
