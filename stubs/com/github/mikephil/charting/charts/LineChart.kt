// Stand-in for MPAndroidChart (com.github.mikephil.charting), which is not served here.
// LineChart keeps the data sets it is given and draws each one on a Canvas as a plain line
// through its points, with a circle on every point, the enabled axis lines, evenly spaced grid
// lines for the right axis, and the legend. Axis labels are not drawn. Sizes are in dp.
package com.github.mikephil.charting.charts

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.github.mikephil.charting.animation.Easing
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.utils.Utils

class LineChart @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    /**
     * Written in the bottom right corner when not null.
     */
    var description: String? = null
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis(YAxis.AxisDependency.LEFT)
    val axisRight = YAxis(YAxis.AxisDependency.RIGHT)

    var data: LineData? = null
        set(value) {
            field = value
            invalidate()
        }

    private var touchEnabled = true
    private var extraLeft = 0f
    private var extraTop = 0f
    private var extraRight = 0f
    private var extraBottom = 0f

    // 0..1: how far the lines have risen from the bottom while animateY runs.
    private var phaseY = 1f
    private var animator: ValueAnimator? = null

    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeJoin = Paint.Join.ROUND
        strokeCap = Paint.Cap.ROUND
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.GRAY
        strokeWidth = Utils.convertDpToPixel(1f)
    }
    private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.LTGRAY
        strokeWidth = Utils.convertDpToPixel(0.5f)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = Utils.convertDpToPixel(10f)
    }

    fun setTouchEnabled(enabled: Boolean) {
        touchEnabled = enabled
    }

    fun setExtraOffsets(left: Float, top: Float, right: Float, bottom: Float) {
        extraLeft = left
        extraTop = top
        extraRight = right
        extraBottom = bottom
        invalidate()
    }

    /**
     * Drops the data; nothing is drawn until new data is set.
     */
    fun clear() {
        data = null
    }

    /**
     * The ranges are worked out from the data on every draw, so this only redraws.
     */
    fun notifyDataSetChanged() {
        invalidate()
    }

    /**
     * Lets the lines rise from the bottom to their values over the given time.
     */
    fun animateY(durationMillis: Int, easing: Easing.EasingFunction) {
        animator?.cancel()
        phaseY = 0f
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = durationMillis.toLong()
            interpolator = easing
            addUpdateListener {
                phaseY = it.animatedValue as Float
                invalidate()
            }
            start()
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean = touchEnabled && super.onTouchEvent(event)

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val minOffset = Utils.convertDpToPixel(MIN_OFFSET_DP)
        val left = paddingLeft + minOffset + Utils.convertDpToPixel(extraLeft)
        val top = paddingTop + minOffset + Utils.convertDpToPixel(extraTop)
        val right = width - paddingRight - minOffset - Utils.convertDpToPixel(extraRight)
        val bottom = height - paddingBottom - minOffset - Utils.convertDpToPixel(extraBottom)
        if (right <= left || bottom <= top) return

        drawGridAndAxes(canvas, left, top, right, bottom)

        val lineData = data ?: return
        val entries = lineData.dataSets.flatMap { it.entries }
        if (entries.isEmpty()) return

        val xMin = xAxis.axisMinimum.takeUnless { it.isNaN() } ?: entries.minOf { it.x }
        val xMax = xAxis.axisMaximum.takeUnless { it.isNaN() } ?: entries.maxOf { it.x }
        val yMin = axisLeft.axisMinimum.takeUnless { it.isNaN() } ?: entries.minOf { it.y }
        val yMax = axisLeft.axisMaximum.takeUnless { it.isNaN() } ?: entries.maxOf { it.y }
        val xRange = (xMax - xMin).takeIf { it != 0f } ?: 1f
        val yRange = (yMax - yMin).takeIf { it != 0f } ?: 1f

        fun px(x: Float) = left + (x - xMin) / xRange * (right - left)
        fun py(y: Float) = bottom - (y - yMin) / yRange * (bottom - top) * phaseY

        lineData.dataSets.forEach { set ->
            if (set.entries.isEmpty()) return@forEach
            val path = Path()
            set.entries.forEachIndexed { index, entry ->
                if (index == 0) path.moveTo(px(entry.x), py(entry.y)) else path.lineTo(px(entry.x), py(entry.y))
            }
            linePaint.color = set.color
            linePaint.strokeWidth = Utils.convertDpToPixel(set.lineWidth)
            canvas.drawPath(path, linePaint)

            set.entries.forEach { entry ->
                fillPaint.color = set.circleColor
                canvas.drawCircle(px(entry.x), py(entry.y), Utils.convertDpToPixel(set.circleRadius), fillPaint)
                fillPaint.color = Color.WHITE
                canvas.drawCircle(px(entry.x), py(entry.y), Utils.convertDpToPixel(set.circleHoleRadius), fillPaint)
                if (set.drawValues) {
                    canvas.drawText(entry.y.toString(), px(entry.x), py(entry.y) - Utils.convertDpToPixel(set.circleRadius + 2f), textPaint)
                }
            }
        }

        if (legend.isEnabled) {
            var x = left
            lineData.dataSets.forEach { set ->
                textPaint.color = set.color
                canvas.drawText(set.label, x, height - paddingBottom - textPaint.descent(), textPaint)
                x += textPaint.measureText(set.label) + Utils.convertDpToPixel(8f)
            }
            textPaint.color = Color.DKGRAY
        }
    }

    private fun drawGridAndAxes(canvas: Canvas, left: Float, top: Float, right: Float, bottom: Float) {
        listOf(axisLeft, axisRight).forEach { axis ->
            if (!axis.isEnabled) return@forEach
            if (axis.drawGridLines && axis.labelCount > 1) {
                for (i in 0 until axis.labelCount) {
                    val y = top + i * (bottom - top) / (axis.labelCount - 1)
                    canvas.drawLine(left, y, right, y, gridPaint)
                }
            }
            if (axis.drawAxisLine) {
                val x = if (axis.side == YAxis.AxisDependency.LEFT) left else right
                canvas.drawLine(x, top, x, bottom, axisPaint)
            }
        }
        if (xAxis.isEnabled && xAxis.drawAxisLine) {
            val y = if (xAxis.position == XAxis.XAxisPosition.BOTTOM) bottom else top
            canvas.drawLine(left, y, right, y, axisPaint)
        }
        description?.let {
            canvas.drawText(it, right - textPaint.measureText(it), height - paddingBottom - textPaint.descent(), textPaint)
        }
    }

    private companion object {
        const val MIN_OFFSET_DP = 15f
    }
}
