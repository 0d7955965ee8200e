/*
 * Helpers that find the Activity behind a context by unwrapping ContextWrapper layers, reach its
 * support FragmentManager, and read a raw resource as text.
 */
package com.brarora.mvpkit.core.util.tools

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import androidx.annotation.RawRes
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

/**
 * The activity this context is or wraps; null for the application context.
 */
fun Context.getActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.getActivity()
    else -> null
}

fun Context.getFragmentManager(): FragmentManager? =
    (getActivity() as? FragmentActivity)?.supportFragmentManager

/**
 * Gets a JVM name of its own because the extension above compiles to the same static signature,
 * getFragmentManager(Context).
 */
@JvmName("getFragmentManagerOf")
fun getFragmentManager(context: Context): FragmentManager? = context.getFragmentManager()

/**
 * The text is decoded as UTF-8, and use closes the stream even when reading fails.
 */
fun Resources.getRawTextFile(@RawRes id: Int): String =
    openRawResource(id).bufferedReader().use { it.readText() }
