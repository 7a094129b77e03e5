/*
 * Adds an HTTP Basic Authorization header to each outgoing OkHttp request. The header value is
 * encoded once, from the username and password given to the constructor.
 */
package app.messages

import okhttp3.Credentials
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

internal class BasicAuthInterceptor(username: String, password: String) : Interceptor {
    private val authHeader: String = Credentials.basic(username, password)

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any Authorization value the request already carries.
        return chain.proceed(
            chain.request()
                .newBuilder()
                .header("Authorization", authHeader)
                .build()
        )
    }
}
