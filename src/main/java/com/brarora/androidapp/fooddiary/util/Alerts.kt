package com.brarora.androidapp.fooddiary.util

import android.app.Activity
import android.view.View
import com.brarora.androidapp.fooddiary.R
import com.google.android.material.snackbar.Snackbar

/**
 * Banners shown over the activity's content view.
 */
object Alerts {

    /**
     * Without a message, the generic "something went wrong" text is shown.
     */
    fun showErrorBanner(
        activity: Activity,
        message: String = activity.getString(R.string.something_went_wrong)
    ) {
        val content = activity.findViewById<View>(android.R.id.content)
        Snackbar.make(content, message, Snackbar.LENGTH_LONG)
            .setBackgroundTint(activity.getColor(R.color.red))
            .show()
    }

    /**
     * A form value that was rejected, shown the same way as an error.
     */
    fun showValidationError(activity: Activity, message: String) {
        showErrorBanner(activity, message)
    }
}
