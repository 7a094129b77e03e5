/*
 * Loads one quiz question's HTML and shows it in a WebView that is built at runtime. onAttach
 * takes the book model from the arguments and obtains a ChoiceViewModel from the activity, keyed
 * by the book url. It then maps the view model's stringState onto a loading spinner, a rendered
 * WebView, or an empty-state error. onViewCreated posts LOADING and fetches the content, whose
 * result or error flows back through stringState. Independently, when the book has a non-empty
 * chapter and a book id, it sends a book-view request whose outcome never touches stringState.
 * onDetach blanks the WebView.
 */
package app.content

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.ContentBookModel
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.utils.Utils
import app.analytics.AuthRetryRequest
import app.analytics.FullscreenChromeClient
import app.analytics.SessionStore
import app.analytics.ViewModelActionState
import di.AppComponent
import viewmodel.ChoiceViewModel
import viewmodel.ErrorMessageHandler
import viewmodel.QuizViewedStateObserver
import viewmodel.TextResultHandler
import viewmodel.ThrowableIgnorer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_content_quiz_question.*

class ContentQuizQuestionFragment : BaseFragment() {

    // Resolved once from the application component when the fragment is constructed; its token is
    // sent with the WebView's requests.
    private val dataStorage: SessionStore = OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()
    private var bookModel: ContentBookModel? = null
    private lateinit var viewModel: ChoiceViewModel
    private var webView: WebView? = null

    override fun getLayoutResId(): Int = R.layout.fragment_content_quiz_question

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.getSerializable("ARG_BOOK_DATA")?.let {
            bookModel = it as ContentBookModel
        }

        if (activity != null) {
            // Keying by url gives each book url its own view model within the activity; models
            // without a url all share the instance stored under the same fallback key.
            viewModel = ViewModelProvider(activity!!).get(bookModel?.url ?: "", ChoiceViewModel::class.java)
        }

        // This observer alone turns stringState into UI, both for the content request below and
        // for any other poster to the same view model.
        viewModel.stringState.observe(this, Observer { action -> // Loading state
            if (action.status == LoadState.LOADING) {
                emptyStateLayout.visibility = View.GONE
                progressBar?.let { it.visibility = View.VISIBLE }
            }
            // Show success state
            else if (action.status == LoadState.SUCCESS) {
                val cssUrl = CampusContentUtils.themeCssUrl
                // The raw response string is wrapped into a full page that links the theme
                // stylesheet.
                val html = Utils.buildHtml(cssUrl, action.data as String)
                val token = dataStorage.getToken()

                // A new WebView is created for every SUCCESS. Its listener hides the progress bar
                // through a LoadingHandler holding this fragment once the page has loaded.
                webView = Utils.createWebView(
                    safeContext,
                    html,
                    CampusContentUtils.baseUrl,
                    token,
                    listener = ProgressHideListener(LoadingHandler(this@ContentQuizQuestionFragment)),
                    files = bookModel?.files
                )

                webView?.webChromeClient = FullscreenChromeClient(activity)
                webViewLayout.addView(webView)
            }
            // Show error state
            if (action.status == LoadState.ERROR) {
                // Messages containing that HTTP text get the no-connection title; every other
                // error keeps the generic one.
                if (action.message != null && action.message!!.contains("HTTP 704")) {
                    emptyStateTitleTextView.setText(R.string.error_no_connection)
                } else {
                    emptyStateTitleTextView.setText(R.string.something_went_wrong)
                }
                emptyStateLayout.visibility = View.VISIBLE
                progressBar?.let { it.visibility = View.GONE }
            }
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Default error texts are set up front so the empty state is ready whenever ERROR arrives.
        emptyStateImageView.setImageResource(R.drawable.ic_empty_state_content_error)
        emptyStateTitleTextView.setText(R.string.something_went_wrong)
        emptyStateDescriptionTextView.setText(R.string.try_again)
        // Nothing is fetched without a url, which leaves the views in their initial state.
        bookModel?.let { bookModel ->
            bookModel.url?.let { url ->
                viewModel.stringState.postValue(
                    ViewModelActionState(
                        LoadState.LOADING,
                        null,
                        null
                    )
                )
                val repository = viewModel.repository
                val token = repository.sessionStore.getToken()
                // Without a stored token the content request fails right away
                val request: Observable<String> = if (token.isNullOrEmpty()) {
                    // Failing the stream here sends it through ErrorMessageHandler like a network
                    // error, so the screen shows the ERROR state.
                    Observable.error(IllegalStateException("Empty data"))
                } else {
                    // The request runs on the IO scheduler, and results are delivered on the main
                    // thread, where the handlers update stringState and the UI.
                    repository.api.invokeComponentAction3(url, token)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                }
                // Disposables belong to the view model, so this subscription lives with the view
                // model rather than with the fragment's view.
                viewModel.disposables.add(
                    request
                        .subscribe(
                            TextResultHandler<Any>(viewModel),
                            ErrorMessageHandler<Any>(viewModel)
                        )
                )
            }
        }
        // Runs alongside the content fetch and needs a non-empty chapter plus a book id.
        bookModel?.let { bookModel ->
            bookModel.chapter?.let { chapter ->
                if (chapter.isNotEmpty()) {
                    bookModel.bookId?.let { bookId ->
                        val repository = viewModel.repository
                        // bookId must parse as a Long, because toLong throws otherwise.
                        val viewBookRequest = repository.api.getBook(bookId.toLong(), chapter, "", "json", "mod_book_view_book")
                        // Wrapped in AuthRetryRequest with the repository's session store and API.
                        // Its errors go to ThrowableIgnorer instead of the view model's error
                        // handler, so this request cannot change stringState.
                        viewModel.disposables.add(
                            Observable.create(AuthRetryRequest(viewBookRequest, repository.sessionStore, repository.api))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                    QuizViewedStateObserver,
                                    ThrowableIgnorer
                                )
                        )
                    }
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        // Loading an empty document clears the page shown in the last WebView before the fragment
        // leaves its activity.
        webView?.loadData("<html></html>", null, null)
        super.onDetach()
    }

    /** What hides this page's progress once its WebView has loaded. */
    class LoadingHandler(val outer: ContentQuizQuestionFragment)
}
