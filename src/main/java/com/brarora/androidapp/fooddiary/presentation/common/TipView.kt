/*
 * Dismissible tip banner whose text comes from android:text or from setTip. When a key attribute
 * is given, visibility is read from and written to a shared-preferences boolean under that key, so
 * a closed tip stays hidden on later inflations.
 */
package com.brarora.androidapp.fooddiary.presentation.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.brarora.androidapp.fooddiary.R
import com.brarora.androidapp.fooddiary.util.SharedPrefsManager
import com.brarora.androidapp.fooddiary.util.setVisibleIf
import com.brarora.mvpkit.core.util.tools.addSmallBounce
import com.brarora.mvpkit.core.util.tools.debounce
import com.github.florent37.viewanimator.ViewAnimator
import kotlinx.android.synthetic.main.view_tip.view.*

class TipView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        inflate(context, R.layout.view_tip, this)

        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.TipView)

        // text
        tvText.text = typedArray.getString(R.styleable.TipView_android_text)

        // show hide functionality
        val sharedPrefsKey = typedArray.getString(R.styleable.TipView_key)
        if (sharedPrefsKey != null) {
            // A key that was never stored defaults to true, so the tip shows until the user closes
            // it once.
            this.setVisibleIf(SharedPrefsManager.getBoolean(sharedPrefsKey, true))
            btClose.setOnClickListener {
                debounce {
                    // Stored before the animation starts, so the dismissal persists even if the
                    // animation never completes.
                    SharedPrefsManager.putBoolean(sharedPrefsKey, false)

                    // Grows to 1.3x, then shrinks to zero over 300 ms; setting GONE at the end
                    // frees the layout space.
                    ViewAnimator
                        .animate(this)
                        .scaleX(this.scaleX, 1.3f, 0f)
                        .scaleY(this.scaleY, 1.3f, 0f)
                        .onStop {
                            visibility = View.GONE
                        }
                        .duration(300)
                        .start()
                }
            }
        } else {
            // Without a key there is nothing to persist, so the tip cannot be closed.
            btClose.visibility = View.GONE
        }

        addSmallBounce(btClose)

        typedArray.recycle()
    }

    fun setTip(tip: String) {
        tvText.text = tip
    }
}
