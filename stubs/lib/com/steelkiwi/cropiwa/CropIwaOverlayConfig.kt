// Stand-in for cropiwa's CropIwaOverlayConfig: l dynamic crop frame, n crop shape, o listeners, p their copy while notified.
package com.steelkiwi.cropiwa

class CropIwaOverlayConfig {
    fun interface ConfigChangeListener { fun b() }

    @JvmField var l = true
    @JvmField var n: CropIwaShape = RectShape(this)
    @JvmField val o: MutableList<ConfigChangeListener> = ArrayList()
    @JvmField val p: MutableList<ConfigChangeListener> = ArrayList()
}

/** The default frame: a rectangle, with no mask. */
private class RectShape(config: CropIwaOverlayConfig) : CropIwaShape(config) {
    override fun draw(canvas: android.graphics.Canvas, rect: android.graphics.RectF, paint: android.graphics.Paint) {
        canvas.drawRect(rect, paint)
    }

    override fun e(): Mask = Mask { it }
}
