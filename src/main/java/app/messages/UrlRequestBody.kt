package app.messages

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source
import java.net.URL

/**
 * Uploads the file found at a URL: it is read from the URL while the body is written.
 */
class UrlRequestBody(private val url: String, private val size: Long, private val mediaType: MediaType) : RequestBody() {

    override fun contentType(): MediaType = mediaType

    override fun contentLength(): Long = size

    override fun writeTo(sink: BufferedSink) {
        URL(url).openStream().source().use { sink.writeAll(it) }
    }
}
