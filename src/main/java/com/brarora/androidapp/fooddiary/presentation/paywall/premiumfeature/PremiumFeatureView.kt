/*
 * Draws one premium feature row: a tinted background image, a foreground icon, a title and a
 * subtitle, all set from XML attributes. Subclasses choose the layout through handleInflation,
 * which the base constructor calls before looking up views by id. The foreground icon rocks
 * gently, and the animation is cancelled when the view leaves the window and started again when it
 * returns. The subtitle can be replaced later through setSubtitleText.
 */
package com.brarora.androidapp.fooddiary.presentation.paywall.premiumfeature

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.brarora.androidapp.fooddiary.R
import com.brarora.mvpkit.core.presentation.base.BaseApplication
import com.github.florent37.viewanimator.ViewAnimator

import java.util.Random

abstract class PremiumFeatureView(context: Context, attrs: AttributeSet?) :
    LinearLayout(context, attrs) {

    /**
     * Created and started in init, so it is already running before the first attach.
     */
    private val wobble: ViewAnimator
    /**
     * Starts as false because init has already started the animation, which keeps the first attach
     * from starting it a second time.
     */
    private var wobbleStopped = false

    init {
        // Overrides run before the subclass's own property initializers, so they should use only
        // the inherited context and this view.
        handleInflation()
        val typedArray =
            context.obtainStyledAttributes(attrs, R.styleable.PremiumFeatureView)
        findViewById<ImageView>(R.id.ivBackground).setImageDrawable(typedArray.getDrawable(R.styleable.PremiumFeatureView_premium_feature_background))
        // If the layout gives no backgroundTint, the background falls back to the app's red
        // colour.
        findViewById<ImageView>(R.id.ivBackground).backgroundTintList = ColorStateList.valueOf(
            typedArray.getColor(
                R.styleable.PremiumFeatureView_android_backgroundTint,
                BaseApplication.getColor(R.color.red)
            )
        )
        findViewById<ImageView>(R.id.ivForeground).setImageDrawable(typedArray.getDrawable(R.styleable.PremiumFeatureView_android_src))
        findViewById<TextView>(R.id.title).text =
            typedArray.getString(R.styleable.PremiumFeatureView_premium_feature_title)
        findViewById<TextView>(R.id.subtitle).text =
            typedArray.getString(R.styleable.PremiumFeatureView_premium_feature_subtitle)
        // The typed array is handed back here, so every attribute has to be read above this line.
        typedArray.recycle()

        // Endless slight wobble of the foreground icon, with a random duration per view
        wobble = ViewAnimator.animate(findViewById<ImageView>(R.id.ivForeground)).rotation(-2f, 2f)
            .duration((4000 + Random().nextInt(1000)).toLong()).repeatMode(ValueAnimator.REVERSE)
            .repeatCount(ValueAnimator.INFINITE).start()
    }

    /**
     * Restarts the wobble only after a detach has cancelled it. Attach, detach and attach again
     * gives start in init, cancel, then one restart.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (wobbleStopped) {
            wobble.start()
            wobbleStopped = false
        }
    }

    /**
     * Cancelling before super stops the endless animation from running on a view that is off
     * screen.
     */
    override fun onDetachedFromWindow() {
        wobble.cancel()
        wobbleStopped = true
        super.onDetachedFromWindow()
    }

    // Subclasses inflate their layout here; called from the base constructor before the views are looked up
    open fun handleInflation() {}

    /**
     * Sets only the subtitle. The title and images stay as they were read from the attributes.
     */
    fun setSubtitleText(text: String) {
        findViewById<TextView>(R.id.subtitle).text = text
    }
}
