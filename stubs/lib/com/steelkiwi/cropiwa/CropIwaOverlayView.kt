// Stand-in for cropiwa's CropIwaOverlayView: dims the image outside the crop frame j, a square inside the image.
package com.steelkiwi.cropiwa

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View

@SuppressLint("ViewConstructor")
class CropIwaOverlayView(context: Context, private val config: CropIwaOverlayConfig) : View(context) {
    @JvmField val j = RectF()
    private val dim = Paint().apply { color = Color.argb(150, 0, 0, 0) }
    private val frame = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE; style = Paint.Style.STROKE; strokeWidth = 4f }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val side = minOf(w, h) * 0.8f
        j.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2)
    }

    /** Puts the frame inside the shown image: a centred square of 80% of its shorter side. */
    fun fitTo(image: RectF) {
        val side = minOf(image.width(), image.height()) * 0.8f
        j.set(image.centerX() - side / 2, image.centerY() - side / 2, image.centerX() + side / 2, image.centerY() + side / 2)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val outside = Path().apply {
            fillType = Path.FillType.EVEN_ODD
            addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
            addRect(j, Path.Direction.CW)
        }
        canvas.drawPath(outside, dim)
        config.n.draw(canvas, j, frame)
    }
}
