/*
 * Holds one daily reminder's clock time and the text resource it shows.
 */
package com.brarora.androidapp.fooddiary.util.notifications.moodbites

import androidx.annotation.StringRes

data class DailyReminder(
    val hour: Int,
    val minute: Int,
    @StringRes val contentRes: Int
)
