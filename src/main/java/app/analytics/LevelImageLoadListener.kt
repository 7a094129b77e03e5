/*
 * When an image finishes loading, it becomes level 1 of a LevelListDrawable. The drawable is
 * scaled to the TextView's width, keeping the aspect ratio, and the text is reassigned so the view
 * lays it out again. If the view has no width yet, the sizing waits for a posted run.
 */
package app.analytics

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.LevelListDrawable
import android.view.View
import android.widget.TextView
import c9.a_2
import com.ixletix.online.campus.OnlineCampusApplication
import x8.b_2

/**
 * Simple image load listener; gets the image and puts it into the TextView drawable
 */
class LevelImageLoadListener (private val drawable: LevelListDrawable, private val textView: TextView?) : a_2{

    /**
     * Empty, so a failed load leaves the drawable unchanged.
     */
    override fun a(imageUri: String?, view: View?, failReason: b_2?) {

    }

    override fun b(imageUri: String?, view: View?, loadedImage: Bitmap) {
        val bitmapDrawable = BitmapDrawable(OnlineCampusApplication.getInstance().resources, loadedImage)
        drawable.addLevel(1, 1, bitmapDrawable)

        val width:Int = textView?.width ?: 0
        if(width > 0){
            // Here the width is always positive, so the fallbacks to the bitmap width are never
            // used. A 600-pixel view and a 300×200 bitmap give scale 2 and bounds of 600×400.
            val scale = (if(width > 0) width else loadedImage.width).toFloat() / loadedImage.width.toFloat()
            drawable.setBounds(0, 0, if(width > 0) width else loadedImage.width, (scale * loadedImage.height.toFloat()).toInt())
            drawable.level = 1
            // Setting the same text again forces the TextView to lay out its content with the new
            // drawable bounds.
            textView?.text = textView?.text
        } else {
            // If the view is null, nothing is sized. If the width is still 0 after layout, the
            // bitmap keeps its own size at scale 1.
            textView?.post {
                // otherwise, if this view hasn't been laid out yet, we have to wait...
                val scale = (if (textView.width > 0) textView.width else loadedImage.width).toFloat() / loadedImage.width.toFloat()
                drawable.setBounds(0, 0, if (textView.width > 0) textView.width else loadedImage.width, (scale * loadedImage.height.toFloat()).toInt())
                drawable.level = 1
                textView.text = textView.text
            }
        }
    }

    override fun c(imageUri: String?, view: View?) {

    }
}
