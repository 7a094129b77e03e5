/*
 * Draws a circular progress ring with a centred text label. The init block reads the stroke width
 * and text size from the styled attributes, falling back to 4 dp and the content_padding
 * dimension. onDraw recomputes the bounds from the current size and padding on every draw. It then
 * strokes the ring, paints the unfinished share as a wedge, covers the middle with a background
 * disc and writes label on top. progress is read as a percentage, and nothing here triggers a
 * redraw when it changes.
 */
package com.ixletix.online.campus.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.R.styleable

open class CircleProgressView
@JvmOverloads
constructor(context: Context?, attr: AttributeSet? = null) : View(context, attr) {
    var ringPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var textPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    var label = "0/0"
    private var left: Float = 0f
    private var right: Float = 320f
    private var top: Float = 0f
    private var bottom: Float = 320f
    var radius: Float = 0f
    var progress = 0f
    var progressMax = 0f
    var ringAlpha = 0
    private var strokeWidth = 4f

    private val bounds = RectF()
    // This is half the stroke in pixels, and insetting the bounds by it keeps the stroked ring
    // inside the view. Example: a 4 dp stroke at density 2 gives 4 px.
    private val offset: Float get() = dpToPx(strokeWidth / 2)

    fun dpToPx(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources?.displayMetrics)

    init {
        val typedArray = context?.obtainStyledAttributes(attr, styleable.CircleProgressView)
        // The value is read as a raw dp number and converted to pixels for both paints; a null
        // context or missing attribute gives 4.
        strokeWidth = typedArray?.getFloat(2, 4f) ?: 4f
        ringPaint.apply {
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(this@CircleProgressView.strokeWidth)
        }
        fillPaint.apply {
            style = Paint.Style.FILL
            strokeWidth = dpToPx(this@CircleProgressView.strokeWidth)
        }
        textPaint.apply {
            val fontSize = resources.getDimension(R.dimen.content_padding)
            textSize = typedArray?.getDimension(0, fontSize) ?: fontSize
            color = context?.let { ResourcesCompat.getColor(resources, R.color.circleProgressTextColor, null) } ?: 0
            isFakeBoldText = true
            textAlign = Paint.Align.CENTER
        }
        typedArray?.recycle()
    }

    override fun onDraw(canvas: Canvas?) {
        left = (width.toFloat() * 0f) + paddingStart + offset
        right = width - paddingEnd - offset
        top = (height.toFloat() * 0f) + paddingTop + offset
        bottom = height - paddingBottom - offset

        // Only used below for the label's x position.
        radius = (right - left) / 2f

        bounds.set(left, top, right, bottom)
        canvas?.drawOval(bounds, ringPaint)

        bounds.set(left - offset, top - offset, right + offset, bottom + offset)
        fillPaint.color = context?.let { ResourcesCompat.getColor(resources, R.color.dividerColor, null) } ?: 0
        // The wedge starts at 12 o'clock plus progress*3.6 degrees and sweeps the rest of the
        // circle, so it covers the part not yet done. Example: progress 25 starts at 0 degrees (3
        // o'clock) and sweeps 270. The bounds are widened by offset to reach the ring's outer
        // edge.
        canvas?.drawArc(bounds, (progress * 3.6f) - 90f, 360 - (progress * 3.6f), true, fillPaint)

        bounds.set(left + offset, top + offset, right - offset, bottom - offset)
        // Inset to the ring's inner edge, this disc hides the wedge's centre so only a band
        // remains; it falls back to white without a context.
        fillPaint.color = context?.let { ResourcesCompat.getColor(resources, R.color.defaultBackground, null) } ?: Color.WHITE
        canvas?.drawOval(bounds, fillPaint)

        fillPaint.typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
        // Subtracting half of descent plus ascent (ascent is negative) puts the middle of the text
        // on the view's mid-height.
        canvas?.drawText(label, radius + offset, (height / 2).toFloat() - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint)
    }

    fun setRingColor(newColor: Int) {
        ringPaint.color = newColor
    }
}
