/*
 * Shows a course module's HTML content in a web view, driven by the status stream of the
 * activity-scoped CourseModuleViewModel. On attach the fragment observes that stream: LOADING
 * shows the progress bar, while SUCCESS builds a themed HTML page, may add a ShowMoreFragment for
 * the intro, and processes the page with the session token on an IO thread. The result reaches
 * ContentLoadCallback on the main thread, which creates the web view and adds it to the layout,
 * and ProgressHidingCallback later hides the progress bar. On detach the web view is blanked.
 */
package app.content

import android.content.Context
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.analytics.SessionStore
import app.analytics.ViewModelActionState
import app.di.AppComponent
import app.ui.adapter.HtmlUtils
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R.id
import com.ixletix.online.campus.data.model.ContentHtmlItem
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import viewmodel.CourseModuleViewModel

class ContentFragment : EmptyStateFragment() {

    /**
     * Set by ContentLoadCallback once the processed HTML arrives; null until then.
     */
    var webView: WebView? = null
    private var viewModel: CourseModuleViewModel? = null
    private val mDataStorageHelper: SessionStore = OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()

    override fun onAttach(context: Context) {
        super.onAttach(context)

        // Getting the view model from the activity shares one instance and its status stream with
        // the activity; with no activity it stays null and nothing is observed.
        activity?.let {
            viewModel = ViewModelProvider(it).get(CourseModuleViewModel::class.java)
        }
        // The fragment itself is the lifecycle owner, so the observer is removed when the fragment
        // is destroyed, not when its view is.
        viewModel?.statusLiveData?.observe(this, object : Observer<Any> {
            override fun onChanged(event: Any) {
                // Every event is cast to ViewModelActionState; any other type throws
                // ClassCastException.
                val loadState = event as ViewModelActionState<*>
                if (loadState.status === LoadState.LOADING) {
                    requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility =
                        View.VISIBLE
                }
                if (loadState.status === LoadState.SUCCESS) {
                    val loadHtml = loadState.data
                    val html: String
                    // The data is either a ContentHtmlItem, whose intro and content are used
                    // separately, or a plain HTML string; anything else fails the String cast.
                    if (loadHtml is ContentHtmlItem) {
                        val htmlToSpanned = HtmlUtils.htmlToSpanned(loadHtml.intro)
                        // The intro fragment is added only when the intro's spanned form still has
                        // text after trimming, so a null or whitespace-only intro adds nothing.
                        if (htmlToSpanned != null && htmlToSpanned.trim().isNotEmpty()) {
                            childFragmentManager.beginTransaction()
                                .replace(
                                    R.id.showMoreFragment,
                                    ShowMoreFragment.newInstance(loadHtml.intro ?: "", "")
                                )
                                .commit()
                        }
                        // A null content becomes an empty body wrapped with the theme CSS URL.
                        html = Utils.buildHtml(
                            CampusContentUtils.getThemeCssUrl(), loadHtml.content ?: ""
                        )

                    } else {
                        html = (loadState.data as String).let { htmlString ->
                            Utils.buildHtml(
                                CampusContentUtils.getThemeCssUrl(), htmlString
                            )
                        }
                    }
                    // A missing token is passed to the HTML processing as an empty string, but the
                    // callback receives the raw, possibly null token.
                    val token = mDataStorageHelper.getToken()
                    // Holding the subscription in disposables lets EmptyStateFragment clear it in
                    // onDestroyView, so a result arriving after that is dropped.
                    disposables.add(
                        Observable.create<String>(
                            Utils.TokenHtmlSubscriber(html, token ?: "", false)
                        ).subscribeOn(
                            Schedulers.io()
                        ).observeOn(
                            AndroidSchedulers.mainThread()
                        ).subscribe(ContentLoadCallback(this@ContentFragment, token)))
                }
            }
        })
    }

    override val layoutResId: Int
        get() = R.layout.fragment_content

    override fun onDetach() {
        // Replaces the shown page with an empty document before the fragment leaves its activity.
        webView?.loadData("<html></html>", null, null)
        super.onDetach()
    }
}
