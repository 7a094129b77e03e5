// Stand-in for cropiwa's CropIwaImageView: the image fitted in the view, moved by dragging when the config allows;
// i is the image's rectangle on screen, k() brings it up to date.
package com.steelkiwi.cropiwa

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.view.MotionEvent
import androidx.appcompat.widget.AppCompatImageView

@SuppressLint("ViewConstructor")
class CropIwaImageView(context: Context, private val config: CropIwaImageViewConfig) : AppCompatImageView(context) {
    @JvmField val i = RectF()
    private val offset = RectF()
    private var lastX = 0f
    private var lastY = 0f

    init {
        scaleType = ScaleType.MATRIX
    }

    /** Updates i from the drawable's bounds under the current matrix. */
    fun k() {
        val d = drawable ?: run { i.setEmpty(); return }
        i.set(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat())
        imageMatrix.mapRect(i)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        fit()
    }

    override fun setImageBitmap(bm: android.graphics.Bitmap?) {
        super.setImageBitmap(bm)
        fit()
    }

    /** Fits the image in the view, centred, then applies the drag offset. */
    private fun fit() {
        val d = drawable ?: return
        if (width == 0 || height == 0) return
        val m = Matrix()
        m.setRectToRect(RectF(0f, 0f, d.intrinsicWidth.toFloat(), d.intrinsicHeight.toFloat()),
            RectF(0f, 0f, width.toFloat(), height.toFloat()), Matrix.ScaleToFit.CENTER)
        m.postTranslate(offset.left, offset.top)
        imageMatrix = m
        k()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!config.c) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastX = event.x; lastY = event.y }
            MotionEvent.ACTION_MOVE -> {
                offset.offset(event.x - lastX, event.y - lastY)
                lastX = event.x; lastY = event.y
                fit()
            }
        }
        return true
    }
}
