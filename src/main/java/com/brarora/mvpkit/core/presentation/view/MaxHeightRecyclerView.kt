/*
 * Caps a RecyclerView's height at the maxHeight attribute, which is read once when the view is
 * built. While a positive cap is set, onMeasure uses an AT_MOST spec of that size in place of the
 * parent's height spec, so the list wraps short content and stops growing at the cap.
 */
package com.brarora.mvpkit.core.presentation.view

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.brarora.mvpkit.R

/**
 * A RecyclerView that grows with its content up to the maxHeight attribute; 0 (absent) means no
 * limit.
 */
class MaxHeightRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val maxHeight: Int

    init {
        val attributes = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView)
        maxHeight = attributes.getDimensionPixelSize(R.styleable.MaxHeightRecyclerView_maxHeight, 0)
        attributes.recycle()
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // With maxHeight 300px, any parent spec becomes AT_MOST 300, so the list measures up to
        // 300px; 0 leaves the parent's spec as it is.
        val limitedHeightSpec = if (maxHeight > 0) {
            MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)
        } else {
            heightSpec
        }
        super.onMeasure(widthSpec, limitedHeightSpec)
    }
}
