// Stand-in for the shrinker-renamed cropiwa CropIwaSaveConfig: where the crop is written (a format, b quality).
package h9

import android.graphics.Bitmap
import android.net.Uri

class d_2(@JvmField val dstUri: Uri) {
    @JvmField var a: Bitmap.CompressFormat = Bitmap.CompressFormat.JPEG
    @JvmField var b: Int = 90
}
