/*
 * Base Application that stores the application context in a static field during onCreate, so the
 * companion helpers can read resources and start activities from anywhere without a Context.
 * onCreate also initializes the ThreeTen time-zone backport and Firebase, then installs a global
 * RxJava error handler. Every companion helper reads AppContext, so none of them may run before
 * onCreate has assigned it.
 */
package com.brarora.mvpkit.core.presentation.base

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable
import android.util.Log
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import com.google.firebase.FirebaseApp
import com.jakewharton.threetenabp.AndroidThreeTen
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins

open class BaseApplication : Application() {

    companion object {

        /**
         * Shared by all companion helpers; any read before onCreate assigns it throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var AppContext: Context

        fun getAppContext(): Context {
            return AppContext
        }

        val appContext: Context
            /**
             * The property's JVM getter would be named getAppContext and clash with the function
             * above, so JvmName renames it to appContext().
             */
            @JvmName("appContext") get() = AppContext

        fun getString(@StringRes resId: Int): String {
            return getAppContext().getString(resId)
        }

        fun getString(@StringRes resId: Int, vararg args: Any): String {
            return getAppContext().getString(resId, *args)
        }

        @ColorInt
        fun getColor(@ColorRes resId: Int): Int {
            return ContextCompat.getColor(getAppContext(), resId)
        }

        fun getColorStateList(@ColorRes resId: Int): ColorStateList? {
            return ContextCompat.getColorStateList(getAppContext(), resId)
        }

        fun getDrawable(@DrawableRes resId: Int): Drawable? {
            return ContextCompat.getDrawable(getAppContext(), resId)
        }

        fun startActivity(intent: Intent){
            // Starting an activity from the application context, not an Activity, needs
            // FLAG_ACTIVITY_NEW_TASK; apply adds the flag to the caller's own Intent object.
            getAppContext().startActivity(intent.apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }

        fun startActivity(activityClass: Class<out Activity>){
            getAppContext().startActivity(Intent(getAppContext(), activityClass).apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) })
        }
    }

    override fun onCreate() {
        super.onCreate()

        // Assigned before the other initializers so any code they trigger can already use the
        // static helpers.
        AppContext = applicationContext

        AndroidThreeTen.init(this)

        FirebaseApp.initializeApp(this)

        registerUncaughtRxExceptionHandler()
    }


    private fun registerUncaughtRxExceptionHandler() {
        // UndeliverableException, which RxJava raises for errors that arrive after a stream is
        // disposed, is only logged. Every other error goes to the current thread's
        // uncaught-exception handler. If no handler is set, the ?. call skips it and the error is
        // dropped.
        RxJavaPlugins.setErrorHandler { exception: Throwable ->
            when (exception) {
                is UndeliverableException -> Log.e("RxJava exception: ", exception.message, exception)
                else -> Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(Thread.currentThread(), exception)
            }
        }
    }
}
