// Stand-in for florent37 ViewAnimator (com.github.florent37.viewanimator), which is not served here.
// AnimationBuilder collects the property animations of one group of views; the timing and
// listener calls go to the ViewAnimator that owns it. After dp() the values given are in dp.
package com.github.florent37.viewanimator

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.util.Property
import android.util.TypedValue
import android.view.View
import android.widget.TextView

class AnimationBuilder internal constructor(
    private val viewAnimator: ViewAnimator,
    internal val views: Array<out View>
) {

    private val animatorList = ArrayList<Animator>()
    private var valuesInDp = false

    /**
     * This group's own duration; without one the ViewAnimator's is used.
     */
    internal var duration: Long? = null

    internal fun createAnimators(): List<Animator> = animatorList

    fun dp(): AnimationBuilder = apply { valuesInDp = true }

    private fun toPx(values: FloatArray): FloatArray =
        if (!valuesInDp) values else FloatArray(values.size) {
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, values[it], views.first().resources.displayMetrics)
        }

    private fun property(property: Property<View, Float>, values: FloatArray): AnimationBuilder = apply {
        views.forEach { animatorList.add(ObjectAnimator.ofFloat(it, property, *toPx(values))) }
    }

    private fun custom(values: FloatArray, update: (View, Float) -> Unit): AnimationBuilder = apply {
        views.forEach { view ->
            animatorList.add(ValueAnimator.ofFloat(*toPx(values)).apply {
                addUpdateListener { update(view, it.animatedValue as Float) }
            })
        }
    }

    private fun color(colors: IntArray, update: (View, Int) -> Unit): AnimationBuilder = apply {
        views.forEach { view ->
            animatorList.add(ValueAnimator.ofArgb(*colors).apply {
                addUpdateListener { update(view, it.animatedValue as Int) }
            })
        }
    }

    fun alpha(vararg alpha: Float) = property(View.ALPHA, alpha)

    fun scaleX(vararg scaleX: Float) = property(View.SCALE_X, scaleX)

    fun scaleY(vararg scaleY: Float) = property(View.SCALE_Y, scaleY)

    fun scale(vararg scale: Float): AnimationBuilder = scaleX(*scale).scaleY(*scale)

    fun translationY(vararg y: Float) = property(View.TRANSLATION_Y, y)

    fun rotation(vararg rotation: Float) = property(View.ROTATION, rotation)

    fun height(vararg height: Float) = custom(height) { view, value ->
        view.layoutParams.height = value.toInt()
        view.requestLayout()
    }

    fun height(vararg values: Int) = height(*FloatArray(values.size) { values[it].toFloat() })

    fun width(vararg width: Float) = custom(width) { view, value ->
        view.layoutParams.width = value.toInt()
        view.requestLayout()
    }

    fun backgroundColor(vararg colors: Int) = color(colors) { view, value -> view.setBackgroundColor(value) }

    fun textColor(vararg colors: Int) = color(colors) { view, value -> (view as? TextView)?.setTextColor(value) }

    fun andAnimate(vararg views: View): AnimationBuilder = viewAnimator.addAnimationBuilder(*views)

    fun thenAnimate(vararg views: View): AnimationBuilder = viewAnimator.thenAnimate(*views)

    /**
     * Sets this group's duration and the default of the other groups of its ViewAnimator.
     */
    fun duration(duration: Long): AnimationBuilder = apply {
        this.duration = duration
        viewAnimator.duration(duration)
    }

    fun startDelay(startDelay: Long): AnimationBuilder = apply { viewAnimator.startDelay(startDelay) }

    fun repeatCount(repeatCount: Int): AnimationBuilder = apply { viewAnimator.repeatCount(repeatCount) }

    fun repeatMode(repeatMode: Int): AnimationBuilder = apply { viewAnimator.repeatMode(repeatMode) }

    fun onStart(listener: () -> Unit): AnimationBuilder = apply { viewAnimator.onStart(listener) }

    fun onStop(listener: () -> Unit): AnimationBuilder = apply { viewAnimator.onStop(listener) }

    fun start(): ViewAnimator = viewAnimator.also { it.start() }
}
