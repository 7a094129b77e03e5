// Stand-in for the shrinker-renamed cropiwa CropArea: the image and crop rectangles in the image's own coordinates.
package i9

import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.RectF
import kotlin.math.roundToInt

class a_2(private val imageRect: Rect, private val cropRect: Rect) {

    /** The part of [bitmap] (the full-size image) under the crop rectangle. */
    fun applyCropTo(bitmap: Bitmap): Bitmap {
        val x = real(bitmap.width, cropRect.left, imageRect.width()).coerceIn(0, bitmap.width - 1)
        val y = real(bitmap.height, cropRect.top, imageRect.height()).coerceIn(0, bitmap.height - 1)
        val w = real(bitmap.width, cropRect.width(), imageRect.width()).coerceIn(1, bitmap.width - x)
        val h = real(bitmap.height, cropRect.height(), imageRect.height()).coerceIn(1, bitmap.height - y)
        return Bitmap.createBitmap(bitmap, x, y, w, h)
    }

    private fun real(size: Int, coordinate: Int, shownSize: Int): Int =
        if (shownSize == 0) 0 else (size.toFloat() * coordinate / shownSize).roundToInt()

    companion object {
        /** [rect] moved into the coordinate system whose origin is the top left of [system]. */
        @JvmStatic
        fun c(system: RectF, rect: RectF): Rect = Rect(
            (rect.left - system.left).roundToInt(), (rect.top - system.top).roundToInt(),
            (rect.right - system.left).roundToInt(), (rect.bottom - system.top).roundToInt())
    }
}
