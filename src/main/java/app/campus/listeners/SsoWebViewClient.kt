/*
 * WebView client for single sign-on that inspects each requested URL and reports login progress to
 * the LoginActivity's view model. A moodlemobile URL marks the user logged in and hands on the
 * token decoded from it. OneLogin verification and SAML paths only mark the user logged in. A URL
 * containing the access-denied path triggers onLogoutComplete. onPageFinished hides the progress
 * bar only while loginPending is set.
 */
package app.campus.listeners

import android.net.Uri
import android.util.Base64
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.RelativeLayout
import app.analytics.ViewModelActionState
import app.ui.adapter.HtmlUtils
import com.ixletix.online.campus.R
import com.ixletix.online.campus.activity.LoginActivity
import com.ixletix.online.campus.utils.LoadState
import viewmodel.LoginViewModel
import java.nio.charset.Charset

class SsoWebViewClient(
    val activity: LoginActivity
) : WebViewClient() {

    override fun onPageFinished(
        view: WebView,
        url: String?
    ) {
        super.onPageFinished(view, url)

        // Clearing loginPending keeps this one-shot: later page loads leave the progress bar alone
        // until the flag is set again.
        if (activity.loginPending) {
            val progressBar = activity.findViewById<RelativeLayout>(R.id.progressBar)
            progressBar.visibility = View.GONE
            activity.loginPending = false
        }
    }

    override fun shouldInterceptRequest(
        webView: WebView,
        webResourceRequest: WebResourceRequest?
    ): WebResourceResponse? {
        HtmlUtils.debugLog("SSO_View", webResourceRequest?.url.toString())
        // A null request or URL becomes the empty string, which matches none of the cases below.
        val url = webResourceRequest?.url?.toString()?.takeIf { it.isNotEmpty() } ?: ""

        when {
            // The scheme test comes first, so a token URL is never also tested against the
            // OneLogin rules.
            url.startsWith("moodlemobile") -> {
                LoginActivity.requireViewModel(activity = activity).setLoggedIn()
                handleTokenReceived(
                    address =  url,
                    viewModel = LoginActivity.requireViewModel(activity = activity)
                )
                // Returning null lets the WebView load the request itself.
                return null
            }

            isOneLoginPath(webResourceRequest?.url, "/mfa/v1/verifications/") ->
                LoginActivity.requireViewModel(activity = activity).setLoggedIn()

            url.startsWith(activity.baseUrl + ONELOGIN_URL) ->
                LoginActivity.requireViewModel(activity = activity).setLoggedIn()
        }

        // Runs after the when and is independent of it, so a OneLogin URL that marked login above
        // can still end in onLogoutComplete; token URLs have already returned.
        if (url.contains(other = ONELOGIN_URL_2)) {
            LoginActivity.requireViewModel(activity = activity).onLogoutComplete()
        }

        return super.shouldInterceptRequest(webView, webResourceRequest)
    }

    private fun isOneLoginPath(uri: Uri?, pathPrefix: String): Boolean {
        // Lowercasing makes the host match case-insensitive. The check accepts onelogin.com or any
        // subdomain of it; a missing host or path gives false.
        val host = uri?.host?.lowercase() ?: return false
        val path = uri.path ?: return false
        return (host == "onelogin.com" || host.endsWith(".onelogin.com")) && path.startsWith(pathPrefix)
    }

    /**
     * Uses the text after the first token= and the decoded segment after the first :::. Input
     * missing either marker throws IndexOutOfBoundsException, and invalid Base64 throws
     * IllegalArgumentException.
     */
    private fun handleTokenReceived(address: String, viewModel: LoginViewModel) {
        // The part after "token=" is URL-safe Base64; once decoded, the token follows ":::"
        val decoded = Base64.decode(
            address.split("token=")[1],
            Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING
        )
        val token = String(decoded, Charset.defaultCharset()).split(":::")[1]

        // LOADING is published before the token is handed on, then onTokenReceived and
        // onLoginSuccess run in that order.
        viewModel.loginResultLiveData
            .setValue(
                ViewModelActionState(
                    LoadState.LOADING,
                    null,
                    null,
                )
            )

        viewModel.onTokenReceived(token = token)
        viewModel.onLoginSuccess()
    }

    private companion object {
        private const val ONELOGIN_URL = "auth/onelogin_saml/index.php"
        private const val ONELOGIN_URL_2 = "onelogin.com/access_denied"
    }
}
