// Stand-in for the shrinker-renamed cropiwa CropIwaOvalShape: an oval frame; its mask clears the corners outside it.
package j9

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import com.steelkiwi.cropiwa.CropIwaOverlayConfig
import com.steelkiwi.cropiwa.CropIwaShape

class a_2(config: CropIwaOverlayConfig) : CropIwaShape(config) {
    override fun draw(canvas: Canvas, rect: RectF, paint: Paint) {
        canvas.drawOval(rect, paint)
    }

    override fun e(): Mask = Mask { region ->
        val result = Bitmap.createBitmap(region.width, region.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
        canvas.drawOval(RectF(0f, 0f, region.width.toFloat(), region.height.toFloat()), paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(region, 0f, 0f, paint)
        result
    }
}
