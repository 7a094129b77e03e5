/*
 * Shows an HTML snippet inside a card. The arguments supply the HTML, title, content id and
 * component. onViewCreated wraps the HTML with the theme CSS URL; when a component is set, it
 * first passes the HTML through Utils.resolvePluginFiles and falls back to the wrapped HTML on
 * error. renderHtml then processes the HTML with the session token on an IO thread and builds a
 * WebView on the main thread inside the description layout. ShowMoreProgressListener hides the
 * progress overlay when the WebView finishes, and the "more" text opens the full content in
 * WebViewActivity.
 */
package app.content

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.SessionStore
import app.messages.WebServiceRepository
import com.getsmarter.onlinecampus.R
import com.google.android.material.card.MaterialCardView
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R as CampusR
import com.ixletix.online.campus.activity.WebViewActivity
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ShowMoreFragment : EmptyStateFragment() {

    /**
     * Reassigned on each renderHtml call; each emission adds another WebView to the layout.
     */
    private var webView: WebView? = null

    private var html = ""
    private var title = ""
    private var contentId = -1L
    /**
     * Empty means the HTML is rendered directly, without plugin-file resolution.
     */
    private var component = ""

    private lateinit var mDataStorageHelper: SessionStore
    private lateinit var mApiHelper: WebServiceRepository

    /**
     * Runs at construction, so the application component must already be set up before any
     * ShowMoreFragment is created.
     */
    init {
        OnlineCampusApplication.appComponent.apply {
            mDataStorageHelper = sessionStore()
            mApiHelper = webServiceRepository()
        }
    }

    override val layoutResId: Int
        get() = R.layout.fragment_show_more

    companion object Factory {
        fun newInstance(html: String, title: String, contentId: Long? = null, component: String? = null) =
                ShowMoreFragment()
                        .apply {
                            arguments = Bundle().apply {
                                putString("ARG_HTML", html)
                                putString("ARG_TITLE", title)
                                // A null content id is stored as -1; a null component is stored as
                                // null, so onAttach leaves the field empty.
                                putLong("ARG_CM_ID", contentId ?: -1L)
                                putString("ARG_COMPONENT", component)
                            }
                        }
    }

    // Shows the content in a WebView that consumes all touches and has no scroll bars
    @SuppressLint("ClickableViewAccessibility")
    private fun renderHtml(content: String) {
        // The subscriber gets an empty string for a missing token, while createWebView receives
        // the token as it is, possibly null.
        val token = mDataStorageHelper.getToken()
        disposables.add(Observable
                .create(Utils.TokenHtmlSubscriber(content, token ?: "", false))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { txt ->
                    webView = Utils.createWebView(
                            safeContext,
                            txt as String,
                            CampusContentUtils.baseUrl,
                            token,
                            onProgressFinished = ShowMoreProgressListener(
                                    this@ShowMoreFragment
                                    )
                    )
                    webView?.setOnTouchListener(ConsumeTouchListener)
                    webView?.isVerticalScrollBarEnabled = false
                    webView?.isHorizontalScrollBarEnabled = false

                    // Measures the plain text of the input, with tags removed, not the processed
                    // txt; for example, 120 characters gives a 150dp area, while 800 keeps the
                    // layout's own height.
                    val length = Utils.htmlToSpanned(content).toString().length
                    // Short content gets a fixed-height description area
                    if (length < 500){
                        // If the fragment's view is gone before the result arrives, these calls on
                        // view do nothing.
                        val plate = view?.findViewById<FrameLayout>(CampusR.id.descriptionLayout)
                        val layoutParams = plate?.layoutParams
                        layoutParams?.height = Utils.dpToPx(safeContext,150f)
                        view?.findViewById<FrameLayout>(CampusR.id.descriptionLayout)?.layoutParams = layoutParams
                    }
                    view?.findViewById<FrameLayout>(CampusR.id.descriptionLayout)?.addView(webView)
                    view?.findViewById<MaterialCardView>(CampusR.id.descriptionCardView)?.visibility = View.VISIBLE
                })
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // A missing string argument keeps the field's default.
        arguments?.getString("ARG_HTML")
                ?.let { html = it }
        arguments?.getString("ARG_TITLE")
                ?.let { title = it }
        arguments?.let {
            contentId = it.getLong("ARG_CM_ID")
        }
        arguments?.getString("ARG_COMPONENT")
                ?.let { component = it }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The wrapped HTML is used only for rendering; the "more" button passes the raw html to
        // WebViewActivity.
        val htmlToRender=Utils.buildHtml(CampusContentUtils.themeCssUrl,html)
        // Stays visible until ShowMoreProgressListener hides it when the WebView finishes.
        requireView().findViewById<RelativeLayout>(CampusR.id.progressShowMoreLayout).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatTextView>(CampusR.id.moreTextView)
            .setOnClickListener {
                safeContext.startActivity(
                    Intent(safeContext, WebViewActivity::class.java)
                        .putExtra("INTENT_CONTENT",html)
                        .putExtra("INTENT_TITLE",title)
                        .putExtra("INTENT_CONTENT_ID",contentId)
                        .putExtra("INTENT_COMPONENT",component)
                )
            }

        if(component.isNotEmpty()){
            val token =mDataStorageHelper.getToken() ?: ""
            // Each emitted value is rendered; on error the wrapped HTML is rendered instead, and
            // the completion and subscription callbacks do nothing.
            disposables.add(Utils.resolvePluginFiles(
                htmlToRender,
                contentId,
                component,
                token,
                mApiHelper).subscribe({t->
                    renderHtml(t)
                },{
                    renderHtml(htmlToRender)
                },{},{}))

        }else{
            renderHtml(htmlToRender)
        }

    }
}
