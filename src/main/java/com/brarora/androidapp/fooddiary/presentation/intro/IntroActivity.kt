/*
 * Base for intro screens that leave the intro flow by starting another activity in a fresh task,
 * passing extras through AppOpenExtras instead of the intent.
 */
package com.brarora.androidapp.fooddiary.presentation.intro

import android.app.Activity
import android.content.Intent
import androidx.annotation.LayoutRes
import com.brarora.androidapp.fooddiary.constants.AppOpenExtras
import com.brarora.androidapp.fooddiary.presentation.base.MoodBitesActivity
import java.io.Serializable

abstract class IntroActivity(@LayoutRes layoutRes: Int) : MoodBitesActivity(layoutRes) {

    protected fun navigateTo(
        activityClass: Class<out Activity>, extras: Map<String, Serializable>
    ) {
        AppOpenExtras.update(extras)
        val intent = Intent(application, activityClass)
        // CLEAR_TASK, paired with NEW_TASK, removes the intro screens from the back stack.
        // NEW_TASK is also required when starting from the application context.
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        application.startActivity(intent)
    }
}
