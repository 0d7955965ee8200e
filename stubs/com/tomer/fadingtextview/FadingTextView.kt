// Stand-in for FadingTextView (com.tomer:fadingtextview), which is not served here: a TextView
// that shows its texts one after another, switching every few seconds while it is attached.
package com.tomer.fadingtextview

import android.content.Context
import android.util.AttributeSet
import android.widget.TextView

class FadingTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {

    private var texts: Array<String> = emptyArray()
    private var position = 0

    private val showNext = object : Runnable {
        override fun run() {
            position = (position + 1) % texts.size
            text = texts[position]
            postDelayed(this, TIMEOUT_MILLIS)
        }
    }

    fun setTexts(texts: Array<String>) {
        this.texts = texts
        restart()
    }

    fun shuffle() {
        texts = texts.toList().shuffled().toTypedArray()
        restart()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        restart()
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(showNext)
        super.onDetachedFromWindow()
    }

    private fun restart() {
        removeCallbacks(showNext)
        position = 0
        text = texts.firstOrNull() ?: ""
        if (texts.size > 1 && isAttachedToWindow) postDelayed(showNext, TIMEOUT_MILLIS)
    }

    companion object {
        private const val TIMEOUT_MILLIS = 3000L
    }
}
