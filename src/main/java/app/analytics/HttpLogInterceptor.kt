/*
 * Logs each HTTP response through the given logger: status, URL with sensitive query values
 * masked, time taken, headers, and at most 1024 characters of the body. The body is buffered and
 * read from clones, so the caller still gets the full, unread body. A failure in the chain is not
 * rethrown. It is logged and turned into a built response carrying a custom error code, so callers
 * must check the code rather than catch exceptions.
 */
package app.analytics

import com.ixletix.online.campus.utils.exception.BaseException
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import okhttp3.internal.http.promisesBody
import okhttp3.internal.http2.ConnectionShutdownException
import okhttp3.logging.HttpLoggingInterceptor
import okio.Buffer
import okio.GzipSource

class HttpLogInterceptor(private val logger: HttpLoggingInterceptor.Logger) : Interceptor {
    /**
     * Values of headers named here are shown as a placeholder. The set starts empty.
     */
    @Volatile private var headersToRedact = emptySet<String>()
    /**
     * Searched case-sensitively both in the URL and in the logged body text.
     */
    private val sensitiveParams = arrayListOf("username", "email", "password", "wstoken", "token")
    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response: Response
        val builder = StringBuilder()
        val startNs = System.nanoTime()
        try {
            response = chain.proceed(request)
        } catch (e: Exception) {
            // SocketTimeoutException and UnknownHostException are both IOExceptions, so they must
            // come before the IOException branch or they would get its message. Timeout maps to
            // 705, every other IOException to 704, IllegalStateException to 706, and anything else
            // to 707.
            val errorCode = when (e) {
                is SocketTimeoutException -> 705 to "Timeout - Please check your internet connection"
                is UnknownHostException -> 704 to "Unable to make a connection. Please check your internet"
                is ConnectionShutdownException -> 704 to "Connection shutdown. Please check your internet"
                is IOException -> 704 to "Server is unreachable, please try again later."
                is IllegalStateException -> 706 to "${e.message}"
                else -> 707 to "${e.message}"
            }
            val mError = BaseException(errorCode.first, errorCode.second)
            builder.append("<-- HTTP FAILED: $e").append('\n')
            logger.log(builder.toString())
            // The body is the exception's text wrapped in braces, with no media type.
            return Response.Builder()
                .request(request)
                .protocol(Protocol.HTTP_1_1)
                .code(mError.errorCode)
                .message(mError.errorMessage)
                .body("{$e}".toResponseBody(null))
                .build()
        }

        // Measures the whole rest of the chain, not only the network time.
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - startNs)

        val responseBody = response.body!!
        val contentLength = responseBody.contentLength()
        // OkHttp reports -1 when the length is unknown. For example, 512 gives "512-byte" and -1
        // gives "unknown-length".
        val bodySize = if (contentLength != -1L) contentLength.toString() + "-byte" else "unknown-length"
        var requestUrl = response.request.url.toString()
        if (requestUrl != null) {
            sensitiveParams.forEach { param->
                if (requestUrl.contains(param,false)) {
                    try {
                        // The value starts after the first "param=" and ends at the next '&' after
                        // the last occurrence, or at the end of the URL. For "?wstoken=XY&id=2"
                        // the value is "XY", and every "XY" in the URL becomes "[hidden]". If the
                        // range is invalid, substring throws and the URL stays as it was for that
                        // param.
                        val from = requestUrl.indexOf(param, ignoreCase = false) + param.length + 1
                        val to = requestUrl.indexOf("&", requestUrl.lastIndexOf(param, ignoreCase = false)).let { if (it == -1) requestUrl!!.length else it }
                        val value = requestUrl!!.substring(from, to)
                        requestUrl = requestUrl!!.replace(value, "[hidden]")
                    } catch (e: StringIndexOutOfBoundsException) {
                    }
                }
            }
        } else requestUrl = ""
        builder.append("<-- ${response.code} $requestUrl ($tookMs" + "ms" + ", $bodySize body)").append('\n')

        val headers = response.headers
        for (i in 0 until headers.size) {
            // Names are matched case-sensitively against the redaction set.
            val value = if (headersToRedact.contains(headers.name(i))) "██" else headers.value(i)
            builder.append("${headers.name(i)}: $value")
            builder.append('\n')
        }

            // If OkHttp's promisesBody says there is no body, no body is logged.
            if (!response.promisesBody()) {
                builder.append("<-- END HTTP")
                builder.append('\n')
            } else if (response.headers["Content-Encoding"].let { it != null && !it.equals("identity", ignoreCase = true) && !it.equals("gzip", ignoreCase = true) }) {
                builder.append("<-- END HTTP (encoded body omitted)")
                builder.append('\n')
            } else {
                val source = responseBody.source()
                // Filling the source's buffer does not consume it, so the body stays readable
                // downstream.
                source.request(Long.MAX_VALUE) // Buffer the entire body.
                var buffer = source.buffer

                var gzippedLength: Long? = null
                if ("gzip".equals(headers["Content-Encoding"], ignoreCase = true)) {
                    gzippedLength = buffer.size
                    // A clone is decompressed, so the shared buffer keeps the compressed bytes for
                    // the caller. From here on, buffer holds the decompressed copy, and
                    // gzippedLength keeps the compressed size.
                    GzipSource(buffer.clone()).use { gzippedResponseBody ->
                        buffer = Buffer()
                        buffer.writeAll(gzippedResponseBody)
                    }
                }

                var charset: Charset = StandardCharsets.UTF_8
                val contentType = responseBody.contentType()
                if (contentType != null) {
                    // If the content type names no charset, UTF-8 is used.
                    charset = contentType.charset(StandardCharsets.UTF_8) ?: StandardCharsets.UTF_8
                }

                // Only a declared length of 0 skips the body. An unknown length of -1 is still
                // read.
                if (contentLength != 0L) {
                    builder.append("")
                    builder.append('\n')
                    // Reading from a clone leaves the buffer intact for the size line below and
                    // for the caller.
                    var bodyText = buffer.clone().readString(charset)
                    if (bodyText.isNotEmpty()) {
                        // For example, a 3000-character body is logged as its first 1024
                        // characters followed by "...".
                        if (bodyText.length > 1024)
                            bodyText = bodyText.substring(0, 1024) + "..."
                        // The check runs on the already-cut text, so a sensitive word that appears
                        // only after character 1024 does not hide the body.
                        if (sensitiveParams.any { bodyText.contains(it) }) bodyText = "[hidden in a reason of sensitive data]"
                    }
                    builder.append(bodyText)
                    builder.append('\n')
                }

                if (gzippedLength != null) {
                    // The first size is the decompressed size; the second is the size on the wire.
                    builder.append("<-- END HTTP (${buffer.size}-byte, $gzippedLength-gzipped-byte body)")
                    builder.append('\n')
                } else {
                    builder.append("<-- END HTTP (${buffer.size}-byte body)")
                    builder.append('\n')
                }
            }

        val text = builder.toString()
        // Request and response lines go out as one log entry.
        logger.log(text)
        return response
    }
}
