/*
 * Helpers for Android views: they toggle visibility, share one click action across several views,
 * add BounceView press animations, convert between pixels, dp and sp using the system display
 * metrics, make an EditText multi-line with an IME action, and set margins. Null views are skipped
 * instead of failing. The list forms call the single-view form on each element. The JvmName forms
 * give Java callers distinct names.
 */
package com.brarora.mvpkit.core.util.tools

import android.content.res.Resources
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import hari.bounceview.BounceView

/**
 * Simple true = visible, false = gone
 */
fun View?.setVisibleIf(condition: Boolean, falseVisibility: Int = View.GONE) {
    this?.apply {
        // The value used when the condition is false can be any visibility, such as
        // View.INVISIBLE.
        visibility = if (condition) View.VISIBLE else falseVisibility
    }
}

/**
 * Visible if list is empty. Just shorter then checking for empty -> setVisible
 */
fun View?.visibleIfEmpty(list: List<*>, falseVisibility: Int = View.GONE) {
    this?.apply {
        visibility = if (list.isEmpty()) View.VISIBLE else falseVisibility
    }
}

fun List<View>.setVisibleIf(condition: Boolean, falseVisibility: Int = View.GONE) {
    forEach { it.setVisibleIf(condition, falseVisibility) }
}

/**
 * Every view follows the emptiness of the one passed list, not anything of its own.
 */
fun List<View>.visibleIfEmpty(list: List<*>, falseVisibility: Int = View.GONE) {
    forEach { it.visibleIfEmpty(list, falseVisibility) }
}

@JvmName("setVisibleIfView")
fun setVisibleIf(view: View?, condition: Boolean, falseVisibility: Int = View.GONE) =
    view.setVisibleIf(condition, falseVisibility)

@JvmName("setVisibleIfViews")
fun setVisibleIf(views: List<View>, condition: Boolean, falseVisibility: Int = View.GONE) =
    views.setVisibleIf(condition, falseVisibility)

fun List<View?>.setOnClickListener(listener: () -> Unit) {
    // Null entries get no listener, and the clicked View is not passed to the lambda.
    forEach { it?.setOnClickListener { listener() } }
}

fun addBounce(vararg views: View) {
    views.forEach {
        BounceView.addAnimTo(it)
    }
}

fun View.addBounce() {
    BounceView.addAnimTo(this)
}

fun addSmallBounce(vararg views: View) {
    views.forEach {
        // Pressing shrinks the view to 95% on both axes, and releasing overshoots to 105%.
        BounceView.addAnimTo(it)
            .setScaleForPushInAnim(.95f, .95f)
            .setScaleForPopOutAnim(1.05f, 1.05f)
    }
}

@JvmName("addSmallBounceToArray")
fun Array<View>.addSmallBounce() = addSmallBounce(*this)

/**
 * The division is done in float, then truncated: 301 px at density 2.0 gives 150.5, which becomes
 * 150.
 */
fun Number.pxToDp() = (this.toInt() / Resources.getSystem().displayMetrics.density).toInt()

/**
 * The result is truncated, so 10 dp at density 2.75 gives 27.5, which becomes 27.
 */
fun Number.dpToPx() = (this.toFloat() * Resources.getSystem().displayMetrics.density).toInt()

fun dpToPx(dp: Float) = dp.dpToPx()

/**
 * scaledDensity includes the user's font scale, so the same sp value can give more pixels than dp.
 */
fun Number.spToPx() = (this.toFloat() * Resources.getSystem().displayMetrics.scaledDensity).toInt()

fun EditText.multilineIme(action: Int) {
    imeOptions = action
    // This replaces any earlier input type with the text class and the multi-line flag.
    inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
    // Turning off horizontal scrolling and removing the line cap lets the text wrap and grow
    // downward.
    setHorizontallyScrolling(false)
    maxLines = Integer.MAX_VALUE
}

fun EditText.multilineDone(callback: (() -> Unit)? = null) {
    multilineIme(EditorInfo.IME_ACTION_DONE)
    // Only the done action is consumed, and other actions fall through to the default handling.
    // This replaces any earlier editor-action listener.
    setOnEditorActionListener { _, actionId, _ ->
        if (EditorInfo.IME_ACTION_DONE == actionId) {
            callback?.invoke()
            true
        } else {
            false
        }
    }
}

fun View.setMargins(l: Int, t: Int, r: Int, b: Int) {
    // Views whose layout params have no margins are left unchanged, and requestLayout makes the
    // new margins take effect.
    if (layoutParams is ViewGroup.MarginLayoutParams) {
        val p = layoutParams as ViewGroup.MarginLayoutParams
        p.setMargins(l, t, r, b)
        requestLayout()
    }
}
