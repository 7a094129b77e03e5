// Stand-in for cropiwa's CropIwaShape: draws the crop frame; e() gives the mask the crop task applies to the result.
package com.steelkiwi.cropiwa

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF

abstract class CropIwaShape(@JvmField val config: CropIwaOverlayConfig) : CropIwaOverlayConfig.ConfigChangeListener {
    fun interface Mask { fun applyMaskTo(croppedRegion: Bitmap): Bitmap }

    abstract fun draw(canvas: Canvas, rect: RectF, paint: Paint)

    abstract fun e(): Mask

    override fun b() {}
}
