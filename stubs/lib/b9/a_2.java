// Stands in for Universal-Image-Loader's BaseImageDownloader (shrunk: c = getStreamFromOtherSource).
package b9;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

/**
 * Abstract here, unlike UIL's BaseImageDownloader, which is instantiable.
 */
public abstract class a_2 {
    public final Context context;

    public a_2(Context context) {
        this.context = context.getApplicationContext();
    }

    public InputStream c(String imageUri, Object extra) throws IOException {
        throw new UnsupportedOperationException("UIL doesn't support scheme(protocol) by default [" + imageUri + "]");
    }
}
