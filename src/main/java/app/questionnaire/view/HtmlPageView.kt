/*
 * Shows a lesson content page as HTML in a WebView that is built each time a page is bound.
 * bindPage first shows the progress card and bar and hides the content card. It then wraps the
 * page body with the theme CSS, runs it through the token step on an Rx stream, and adds the
 * resulting WebView to the container. A CardVisibilityCallback swaps the cards when loading
 * completes. Subscriptions live in a CompositeDisposable cleared on detach. collectAnswers needs
 * no user input and returns only lesson and page ids.
 */
package app.questionnaire.view

import app.analytics.FullscreenChromeClient
import app.analytics.SessionStore
import android.app.Activity
import android.content.Context
import android.os.Build
import android.text.Html
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.google.android.material.card.MaterialCardView
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R
import com.ixletix.online.campus.data.model.LessonCoursePageData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import consumers.Consumer
import di.AppComponent
import io.reactivex.disposables.CompositeDisposable
import functions.Functions
import app.questionnaire.AnswerCallback
import app.questionnaire.AnswerProvider
import java.util.HashMap

class HtmlPageView(context: Context) : FrameLayout(context), AnswerProvider {

    lateinit var mDataStorageHelper: SessionStore

    private var pageData: LessonCoursePageData? = null
    private var lessonId: Long = -1

    init {
        inflate(context, com.getsmarter.onlinecampus.R.layout.view_lesson_content, this)
        // The session store must be set here, since bindPage reads the token from it.
        mDataStorageHelper = OnlineCampusApplication.getAppComponent().dataStorageHelperProvider.get()
    }

    /**
     * Initialized after the init block because property initializers and init blocks run in text
     * order, so init must not use it.
     */
    private val disposables = CompositeDisposable()

    private var viewCache: HashMap<Int, View>? = null

    override fun collectAnswers(callback: AnswerCallback?) {
        // With lessonId 42 and page id 7 the values are "42" and "7"; before bindPage they are
        // "-1" and "". The callback is invoked synchronously.
        val data = mapOf<String, String>(
                "data[0][name]" to "id",
                "data[0][value]" to lessonId.toString(),
                "data[1][name]" to "pageid",
                "data[1][value]" to (pageData?.page?.id?.toString() ?: "")
        )
        callback?.onAnswers(data)
    }

    override fun bindPage(pageData: LessonCoursePageData, lessonId: Long) {
        this.pageData = pageData
        this.lessonId = lessonId
        val post = pageData.page.contents ?: ""
        getCachedView<RelativeLayout>(R.id.progressBar)!!.visibility=View.VISIBLE
        getCachedView<MaterialCardView>(R.id.progressCardView)!!.visibility=View.VISIBLE
        // Uses INVISIBLE rather than GONE so the card keeps its layout space until
        // CardVisibilityCallback shows it.
        getCachedView<MaterialCardView>(R.id.contentCardView)!!.visibility=View.INVISIBLE
        if (pageData.page.display == 1) {
            // Tags are stripped only to test for blankness: "<b></b>" becomes "" and hides the
            // title, yet the raw title string is what gets displayed.
            val pageTitle: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(pageData.page.title
                    ?: "", Html.FROM_HTML_MODE_LEGACY).toString() else Html.fromHtml(pageData.page.title
                    ?: "").toString()
            if (pageTitle.trim() .isNotEmpty()){
                getCachedView<TextView>(R.id.pageTitleTextView)!!.text = pageData.page.title
                getCachedView<TextView>(R.id.pageTitleTextView)!!.visibility = View.VISIBLE
            }else{
                getCachedView<TextView>(R.id.pageTitleTextView)!!.visibility = View.GONE
            }
        } else {
            getCachedView<TextView>(R.id.pageTitleTextView)!!.visibility = View.GONE
        }
        val content = Utils.buildHtml(CampusContentUtils.getThemeCssUrl(), post)
        // A null token becomes "" for the HTML step, but is passed unchanged to createWebView.
        val token: String? = mDataStorageHelper.getToken()
        disposables.add(
                Utils.getHtmlWithToken(content, token ?: "", false).subscribe(
                        Consumer<String> {
                            // Each emission creates a new WebView and adds it to the container.
                            val webView = Utils.createWebView(
                                    context,
                                    it,
                                    CampusContentUtils.baseUrl,
                                    token,
                                    progressCallback = CardVisibilityCallback(this))
                            // Requires the view's context to be an Activity; any other context
                            // throws ClassCastException.
                            webView.setWebChromeClient(FullscreenChromeClient(context as Activity))
                            val contentContainer = getCachedView<FrameLayout>(R.id.contentContainerLayout)
                            contentContainer!!.addView(webView)
                        },
                        Functions.DEFAULT_ON_ERROR,
                        Functions.DEFAULT_ON_COMPLETE,
                        Functions.DEFAULT_ON_SUBSCRIBE
                )
        )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing disposes a pending HTML result, so no WebView is added after detach. Unlike
        // dispose, it leaves the composite usable if the view is attached again.
        disposables.clear()
    }

    // Looks the view up once and keeps it in the cache.
    fun <T> getCachedView(@IdRes id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val existingView = viewCache!!.get<Int, View>(id)
        // Lookups are stored per id; a null entry triggers a fresh findViewById next time.
        return existingView as? T ?: findViewById<View>(id).also { viewCache!![id] = it } as T
    }

}
