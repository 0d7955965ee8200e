/*
 * Extension helpers for Android views. The visibility helpers do nothing for a null view, one
 * helper adds a bounce animation to several views, and the unit helpers convert pixels and dp
 * using the system display density.
 */
package com.brarora.androidapp.fooddiary.util

import android.content.res.Resources
import android.view.View
import hari.bounceview.BounceView

/**
 * Sets VISIBLE when the condition holds; otherwise falseVisibility is applied, which is GONE
 * unless another value such as INVISIBLE is passed.
 */
fun View?.setVisibleIf(condition: Boolean, falseVisibility: Int = View.GONE) {
    this?.let {
        val visibility = if (condition) {
            View.VISIBLE
        } else {
            falseVisibility
        }

        it.visibility = visibility
    }
}

/**
 * The view is shown only while the list is empty.
 */
fun View?.visibleIfEmpty(list: List<*>, falseVisibility: Int = View.GONE) {
    this?.setVisibleIf(list.isEmpty(), falseVisibility)
}

fun List<View>.setVisibleIf(condition: Boolean, falseVisibility: Int = View.GONE) {
    forEach { it.setVisibleIf(condition, falseVisibility) }
}

fun List<View>.visibleIfEmpty(list: List<*>, falseVisibility: Int = View.GONE) {
    forEach {
        it.visibleIfEmpty(list, falseVisibility)
    }
}

fun addBounce(vararg views: View?) {
    views.forEach { BounceView.addAnimTo(it) }
}

fun Number.pxToDp(): Int = (this.toInt() / Resources.getSystem().displayMetrics.density).toInt()

/**
 * Multiplies by the density and truncates, so 10 dp at density 2.75 gives 27 px.
 */
fun Number.dpToPx(): Int = (this.toFloat() * Resources.getSystem().displayMetrics.density).toInt()

/**
 * The top-level extension and this function would share one JVM signature, so this one gets its
 * own name.
 */
@JvmName("dpToPxOf")
fun dpToPx(dp: Number): Int = dp.dpToPx()
