// Stand-in for com.steelkiwi:cropiwa's CropIwaView (not on Maven Central): the image under a crop frame; the shrunk
// member names are the library's (e image view, f overlay, g overlay config, h image config, j image uri).
package com.steelkiwi.cropiwa

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.widget.FrameLayout

class CropIwaView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    fun interface ErrorListener { fun onError(e: Throwable) }
    fun interface CropSaveCompleteListener { fun onCroppedRegionSaved(bitmapUri: Uri) }

    @JvmField val g = CropIwaOverlayConfig()
    @JvmField val h = CropIwaImageViewConfig(this)
    @JvmField val e = CropIwaImageView(context, h)
    @JvmField val f = CropIwaOverlayView(context, g)
    @JvmField var j: Uri? = null

    private var errorListener: ErrorListener? = null
    private var saveListener: CropSaveCompleteListener? = null

    init {
        addView(e, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(f, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /** Loads the image of [uri] into the view; a failure goes to the error listener. */
    fun setImageUri(uri: Uri) {
        j = uri
        try {
            val bitmap = context.contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
                ?: throw IllegalArgumentException("Not an image: $uri")
            e.setImageBitmap(bitmap)
        } catch (t: Throwable) {
            errorListener?.onError(t)
        }
    }

    fun setErrorListener(listener: ErrorListener) { errorListener = listener }

    fun setCropSaveCompleteListener(listener: CropSaveCompleteListener) { saveListener = listener }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        e.k()
        if (!e.i.isEmpty) f.fitTo(e.i)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attached.add(this)
    }

    override fun onDetachedFromWindow() {
        attached.remove(this)
        super.onDetachedFromWindow()
    }

    companion object {
        private val attached = LinkedHashSet<CropIwaView>()
        private val main = Handler(Looper.getMainLooper())

        /** The crop task's outcome, handed to the shown crop views on the main thread (the library broadcasts it). */
        @JvmStatic
        fun deliver(savedUri: Uri?, error: Throwable?) {
            main.post {
                for (view in attached.toList()) {
                    if (error != null) view.errorListener?.onError(error) else view.saveListener?.onCroppedRegionSaved(savedUri!!)
                }
            }
        }
    }
}
