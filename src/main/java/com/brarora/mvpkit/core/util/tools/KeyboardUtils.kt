/*
 * Hides or shows the soft keyboard through InputMethodManager; the Activity and Fragment variants
 * pick a view and pass it to the View version, which works through that view's window token.
 */
package com.brarora.mvpkit.core.util.tools

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment

fun View.hideKeyboard() {
    val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.hideSoftInputFromWindow(windowToken, 0)
}

/**
 * Falls back to the decor view when nothing has focus, so a window token is still there.
 */
fun Activity.hideKeyboard() {
    (currentFocus ?: window.decorView).hideKeyboard()
}

fun Fragment.hideKeyboard() {
    // Does nothing while the fragment has no view.
    view?.hideKeyboard()
}

/**
 * Opens the keyboard for the focused view inside [view], or for [view] itself.
 */
fun showKeyboard(view: View) {
    val imm = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    imm.showSoftInput(view.findFocus() ?: view, InputMethodManager.SHOW_IMPLICIT)
}
