/*
 * Turns a data:image/ URI with base64 content into an input stream of the decoded bytes, and
 * rejects any other URI scheme.
 */
package com.ixletix.online.campus.utils

import android.content.Context
import android.util.Base64
import b9.a_2
import java.io.ByteArrayInputStream
import java.io.IOException
import java.io.InputStream

/**
 * Image downloader for images encoded as base64 in a "data:image/" URI.
 *
 * Eg. "data:image/png;base64,iVBORw0KGgoAAAANS..."
 */
class DataUriImageDownloader(context: Context) : a_2(context) {
    @kotlin.Throws(IOException::class)
    override fun c(imageUri: String, extra: Any?): InputStream {
        // Any other scheme, including http or file URIs, throws UnsupportedOperationException
        // instead of being loaded.
        if (!imageUri.startsWith("data:image/"))
            throw UnsupportedOperationException(
                String.format(
                    "UIL doesn't support scheme(protocol) by default [%s]. You should implement this support yourself (BaseImageDownloader.getStreamFromOtherSource(...))",
                    imageUri
                )
            )

        lateinit var data: String

        // 8 is the length of ";base64,", so the payload starts right after it:
        // "data:image/png;base64,iVBO" yields "iVBO".
        with(imageUri.indexOf(";base64,")+8) {
            data = imageUri.substring(this)
        }
        // Base64.decode throws IllegalArgumentException on malformed input.
        val imageData = Base64.decode(data, Base64.DEFAULT)
        return ByteArrayInputStream(imageData)
    }
}
