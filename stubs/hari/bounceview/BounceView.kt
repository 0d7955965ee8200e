// Stand-in for BounceView (hari.bounceview), which is not served here.
// BounceView gives a view a press scale: it shrinks while pressed, and on release it grows a
// little past its size and settles back. Clicks still reach the view.
package hari.bounceview

import android.view.MotionEvent
import android.view.View

class BounceView private constructor(view: View?) {

    private var pushInScaleX = 0.9f
    private var pushInScaleY = 0.9f
    private var popOutScaleX = 1.1f
    private var popOutScaleY = 1.1f

    init {
        view?.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN ->
                    v.animate().scaleX(pushInScaleX).scaleY(pushInScaleY).setDuration(PUSH_IN_MILLIS)
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                    v.animate().scaleX(popOutScaleX).scaleY(popOutScaleY).setDuration(POP_OUT_MILLIS)
                        .withEndAction { v.animate().scaleX(1f).scaleY(1f).setDuration(POP_OUT_MILLIS) }
            }
            false
        }
    }

    fun setScaleForPushInAnim(scaleX: Float, scaleY: Float): BounceView = apply {
        pushInScaleX = scaleX
        pushInScaleY = scaleY
    }

    fun setScaleForPopOutAnim(scaleX: Float, scaleY: Float): BounceView = apply {
        popOutScaleX = scaleX
        popOutScaleY = scaleY
    }

    companion object {
        private const val PUSH_IN_MILLIS = 100L
        private const val POP_OUT_MILLIS = 100L

        /**
         * A null view gets nothing.
         */
        @JvmStatic
        fun addAnimTo(view: View?): BounceView = BounceView(view)
    }
}
