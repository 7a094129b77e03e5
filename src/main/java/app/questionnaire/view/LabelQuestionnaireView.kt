/*
 * Shows a read-only HTML label. setData wraps the title in themed HTML, lets Utils attach the
 * session token asynchronously, and on each emission adds a new web view to webViewContainer.
 * Subscriptions are held in disposables and cleared when the view is detached.
 */
package app.questionnaire.view

import android.content.Context
import android.widget.FrameLayout
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import app.di.AppComponent
import io.reactivex.disposables.CompositeDisposable
import app.analytics.SessionStore

class LabelQuestionnaireView(context: Context) : FrameLayout(context) {

    private val disposables = CompositeDisposable()
    lateinit var mDataStorageHelper: SessionStore
    init {
        inflate(context, R.layout.view_questionnaire_label, this)
        // The session store comes from the application component when the view is built.
        mDataStorageHelper = OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear disposes any pending subscriptions, so a result that arrives after detaching is
        // not added, and the container can still accept new subscriptions.
        disposables.clear()
    }

    fun setData(title: String) {
        val html = Utils.buildHtml(CampusContentUtils.getThemeCssUrl(), title)
        val token = mDataStorageHelper.getToken()
        disposables.add(
            Utils.getHtmlWithToken(html, token ?: "", false).subscribe {
                val webView = Utils.createWebView(context, it, CampusContentUtils.getBaseUrl(), token)
                findViewById<FrameLayout>(R.id.webViewContainer).addView(webView)
            }
        )
    }
}
