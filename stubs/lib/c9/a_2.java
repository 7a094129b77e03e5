// Stands in for Universal-Image-Loader's ImageLoadingListener (shrunk: a = onLoadingFailed, b = onLoadingComplete, c = onLoadingStarted).
package c9;

import android.graphics.Bitmap;
import android.view.View;

public interface a_2 {
    void a(String imageUri, View view, x8.b_2 failReason);

    void b(String imageUri, View view, Bitmap loadedImage);

    void c(String imageUri, View view);
}
