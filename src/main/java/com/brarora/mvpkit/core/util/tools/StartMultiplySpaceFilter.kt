package com.brarora.mvpkit.core.util.tools

import android.text.InputFilter
import android.text.Spanned

/**
 * Rejects an edit that would leave the text starting with a space or holding two spaces in a row.
 */
class StartMultiplySpaceFilter : InputFilter {
    override fun filter(
        source: CharSequence,
        start: Int,
        end: Int,
        dest: Spanned,
        dstart: Int,
        dend: Int
    ): CharSequence? {
        val result = dest.substring(0, dstart) + source.substring(start, end) + dest.substring(dend)
        // null keeps the edit as typed; "" drops it
        return if (result.startsWith(" ") || result.contains("  ")) "" else null
    }
}
