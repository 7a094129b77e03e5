/*
 * Value callback that ignores its Boolean result. It clears the cache of the login screen's SSO
 * web view, loads the URL held in the action state, and then shows the view. Nothing happens if
 * that view is absent.
 */
package com.ixletix.online.campus.activity

import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebView
import com.ixletix.online.campus.R
import app.analytics.ViewModelActionState
import java.security.SecureRandom

class SsoCookieCallback(private val loginActivity: LoginActivity, private val state: ViewModelActionState<String>) : ValueCallback<Boolean> {
    override fun onReceiveValue(p: Boolean?) {

        val url = state.data ?: ""

        if (loginActivity.findViewById<WebView>(R.id.ssoView) != null) {
            loginActivity.findViewById<WebView>(R.id.ssoView).clearCache(true)

            // baseUrl must be non-null here or this throws. URLs under it set loginPending and get
            // extra query parameters, including a passport value in [0, 1000); for example, 0.25
            // from nextDouble gives 250.0.
            if (url.startsWith(loginActivity.baseUrl!!)) {
                loginActivity.loginPending = true
                val args = "?service=moodle_mobile_app&passport=${SecureRandom().nextDouble() * 1000}&urlscheme=moodlemobile";
                loginActivity.findViewById<WebView>(R.id.ssoView).loadUrl(url + args);
            } else {
                loginActivity.findViewById<WebView>(R.id.ssoView).loadUrl(url);
            }
            loginActivity.findViewById<WebView>(R.id.ssoView).visibility = View.VISIBLE;
        }

    }

}
