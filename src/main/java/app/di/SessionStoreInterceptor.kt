package app.di

import app.analytics.SessionStore
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Puts the session's token into the wstoken parameter of every web service call that leaves it
 * empty; a token the caller gives (e.g. logout's device-token removal) is sent as it is.
 */
class SessionStoreInterceptor(private val sessionStore: SessionStore) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url
        if (!url.encodedPath.endsWith("webservice/rest/server.php") || !url.queryParameter("wstoken").isNullOrEmpty()) return chain.proceed(request)
        val withToken = url.newBuilder().setQueryParameter("wstoken", sessionStore.getToken() ?: "").build()
        return chain.proceed(request.newBuilder().url(withToken).build())
    }
}
