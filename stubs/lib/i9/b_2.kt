// Stand-in for the shrinker-renamed cropiwa CropImageTask: crops the image off the main thread, masks and saves it,
// and tells the crop views the outcome.
package i9

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.steelkiwi.cropiwa.CropIwaShape
import com.steelkiwi.cropiwa.CropIwaView

class b_2(
    private val context: Context,
    private val cropArea: a_2,
    private val mask: CropIwaShape.Mask,
    private val srcUri: Uri?,
    private val saveConfig: h9.d_2
) {
    fun execute() {
        // Each call starts its own plain thread, where the library runs an AsyncTask.
        Thread {
            try {
                val source = context.contentResolver.openInputStream(srcUri!!).use { BitmapFactory.decodeStream(it) }
                    ?: throw IllegalArgumentException("Not an image: $srcUri")
                val cropped = mask.applyMaskTo(cropArea.applyCropTo(source))
                val dst = saveConfig.dstUri
                val out = if (dst.scheme == "file") java.io.FileOutputStream(dst.path!!) else context.contentResolver.openOutputStream(dst)!!
                out.use {
                    cropped.compress(saveConfig.a, saveConfig.b, it)
                }
                CropIwaView.deliver(saveConfig.dstUri, null)
            } catch (t: Throwable) {
                CropIwaView.deliver(null, t)
            }
        }.start()
    }
}
