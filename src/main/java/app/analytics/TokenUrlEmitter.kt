/*
 * Emits one URL and then completes. Paths with pluginfile.php are moved under
 * webservice/pluginfile.php, and for URLs on CampusContentUtils.baseUrl a token query parameter is
 * appended unless that exact token is already present.
 */
package app.analytics

import io.reactivex.ObservableOnSubscribe
import io.reactivex.ObservableEmitter
import android.net.Uri
import com.ixletix.online.campus.utils.CampusContentUtils

class TokenUrlEmitter<T>(private val url: String, private val token: String): ObservableOnSubscribe<String> {

    override fun subscribe(emitter: ObservableEmitter<String>) {
        var url = url
        if (url.contains("pluginfile.php")) {
            if (!url.contains("webservice/pluginfile.php")) {
                url = url.replace("pluginfile.php", "webservice/pluginfile.php", true)
            }
        }

        // Add the token to file URLs on the base URL when it is missing
        if (isOnBaseUrl(url)) {
            if (!url.contains("token=$token")) {
                // If rebuilding the URL throws, the token is skipped and the URL is emitted
                // without it.
                try {
                    val urlBuilder = Uri.parse(url!!).buildUpon()
                    urlBuilder.appendQueryParameter("token", token)
                    url = urlBuilder.build().toString()
                } catch (ignored: Exception) {
                }

            }
        }

        emitter.onNext(url)
        emitter.onComplete()
    }

    private fun isOnBaseUrl(url: String): Boolean {
        val base = CampusContentUtils.baseUrl
        if (base.isNullOrEmpty() || !url.startsWith(base, ignoreCase = true)) return false
        // A base without a host passes on the prefix test alone. Otherwise the hosts must match,
        // so a host that only starts with the base's text is refused.
        val baseHost = Uri.parse(base).host ?: return true
        return baseHost.equals(Uri.parse(url).host, ignoreCase = true)
    }
}
