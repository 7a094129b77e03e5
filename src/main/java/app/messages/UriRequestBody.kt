package app.messages

import android.content.Context
import android.net.Uri
import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * Uploads the content behind a content or file URI, read through the content resolver.
 */
class UriRequestBody(
    private val context: Context,
    private val uri: Uri?,
    private val size: Long,
    private val mediaType: MediaType
) : RequestBody() {

    override fun contentType(): MediaType = mediaType

    override fun contentLength(): Long = size

    override fun writeTo(sink: BufferedSink) {
        val stream = context.contentResolver.openInputStream(uri!!) ?: throw IllegalStateException("Cannot read $uri")
        stream.source().use { sink.writeAll(it) }
    }
}
