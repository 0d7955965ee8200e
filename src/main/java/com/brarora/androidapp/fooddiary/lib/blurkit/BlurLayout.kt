package com.brarora.androidapp.fooddiary.lib.blurkit

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.brarora.androidapp.fooddiary.R

/**
 * Frosts what lies behind it: a plain translucent white layer (blk_alpha, default 1, times a
 * fixed frost opacity), with rounded corners of blk_cornerRadius, drawn under the children.
 * blk_blurRadius, blk_downscaleFactor and blk_fps are accepted but play no part here.
 */
class BlurLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val cornerRadius: Float
    private val rect = RectF()

    init {
        context.obtainStyledAttributes(attrs, R.styleable.BlurLayout).apply {
            val alpha = getFloat(R.styleable.BlurLayout_blk_alpha, 1f)
            cornerRadius = getDimension(R.styleable.BlurLayout_blk_cornerRadius, 0f)
            paint.color = Color.WHITE
            paint.alpha = (FROST_OPACITY * alpha.coerceIn(0f, 1f) * 255).toInt()
            recycle()
        }
        // A FrameLayout skips drawing itself unless told otherwise.
        setWillNotDraw(false)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)
    }

    companion object {
        private const val FROST_OPACITY = 0.85f
    }
}
