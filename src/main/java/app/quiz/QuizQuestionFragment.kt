/*
 * Shows one quiz question inside a WebView that is built at runtime. onAttach reads the arguments,
 * so question, attempt id and review flag must be set before onViewCreated uses them.
 * onViewCreated shows a progress layout and builds the page HTML. Once the token step emits, it
 * inserts the WebView into webViewLayout. Page scripts call back through JsBridge, whose answers
 * pass through notifyAnswer to answerListener, and HideProgressCallback hides the progress layout.
 */
package app.quiz

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.data.model.Question
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.utils.Utils
import app.analytics.FullscreenChromeClient
import app.content.EmptyStateFragment
import app.di.AppComponent
import viewmodel.ContentQuizViewModel
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import kotlin.properties.Delegates

class QuizQuestionFragment : EmptyStateFragment() {

    /**
     * Delegates.notNull throws if this is read before onAttach assigns it.
     */
    private var mAttemptId: Long by Delegates.notNull()

    var webView: WebView? = null
    lateinit var question: Question
    var isReview: Boolean? = null
    var answerListener: AnswerListener? = null
    private var dataStorageHelper = OnlineCampusApplication.getAppComponent().dataStorageHelperProvider.get()

    override val layoutResId: Int get() {
        return R.layout.fragment_content_quiz_question
    }

    fun notifyAnswer(data: String, isFinal: Boolean) {
        // Forwards only when isReview is exactly false, so a null flag blocks answers just as true
        // does.
        if (isReview == false && answerListener != null) {
            answerListener!!.onAnswer(data, question.number, isFinal)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // If the argument is missing, question stays uninitialized and reading it in onViewCreated
        // throws.
        arguments?.getSerializable(ARG_QUESTION_DATA)?.let { question = it as Question }
        // Missing keys read as 0 and false, so a fragment without ARG_IS_REVIEW accepts answers.
        arguments?.let { mAttemptId = it.getLong(ARG_ATTEMPT_ID) }
        arguments?.let { isReview = it.getBoolean(ARG_IS_REVIEW) }
        activity?.let {
            ViewModelProvider(it).get(ContentQuizViewModel::class.java)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        webView?.scrollTo(0, 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early when detached; otherwise the progress layout stays visible until
        // HideProgressCallback or the error branch hides it.
        val context = context ?: return
        val progressLayout =
            requireView().findViewById<RelativeLayout>(R.id.progressBar)
        progressLayout?.visibility = View.VISIBLE
        val styleType = question.type
        val questionNumber = question.number

        // A null number marks an information item, which gets the quiz_information label instead
        // of a numbered title.
        var questionLabel = when (questionNumber) {
            null -> {
                getString(R.string.quiz_information)
            }
            else -> {
                String.format(getString(R.string.quiz_question_number), questionNumber)
            }
        }
        // Image-type questions hide the marks div, and any type starting with dd is flagged as
        // multiple choice.
        val html = Utils.buildHtml(
            CampusContentUtils.getThemeCssUrl(),
            question.html?.trimIndent() ?: "",
            hideQuestionNavigation = true,
            hideMarksDiv = isImageType(styleType),
            loadSavedAnswers = true,
            isMultipleChoice = styleType?.startsWith("dd") ?: false,
            numberQuestionTitle = questionLabel
        )

        val token = dataStorageHelper.getToken()
        CompositeDisposable().add(
            Utils.getHtmlWithToken(html, "", true)
                .subscribe(Consumer { html ->
                    val baseUrl = if (html.contains("textarea")) "" else CampusContentUtils.getBaseUrl()
                    webView = Utils.createWebView(context, html, baseUrl, token, null, HideProgressCallback(this@QuizQuestionFragment), null, null)
                    // Page scripts reach JsBridge under the name android.
                    webView?.addJavascriptInterface(JsBridge(this@QuizQuestionFragment), "android")
                    webView?.webChromeClient = FullscreenChromeClient(activity)
                    webView?.settings?.loadWithOverviewMode = true
                    webView?.settings?.useWideViewPort = true
                    this@QuizQuestionFragment.view?.findViewById<FrameLayout>(R.id.webViewLayout)?.addView(webView)
                }, Consumer<Throwable> {
                    // On failure no WebView is created, so only the progress layout is hidden.
                    progressLayout?.visibility = View.GONE
                })
        )
    }

    /**
     * True for types starting with ddimage or ddmarker; for example, ddmarker gives true, dd alone
     * gives false, and null gives false.
     */
    fun isImageType(styleType: String?): Boolean = styleType?.startsWith("ddimage") ?: false || styleType?.startsWith("ddmarker") ?: false

    interface AnswerListener {
        /**
         * qn is the question number, null for information items; finalAnswer is true for button
         * presses and false for print messages.
         */
        fun onAnswer(answer: String, qn: String?, finalAnswer: Boolean)
    }

    companion object {

        const val ARG_QUESTION_DATA = "ARG_QUESTION_DATA"
        const val ARG_ATTEMPT_ID = "ARG_ATTEMPT_ID"
        const val ARG_IS_REVIEW = "ARG_IS_REVIEW"

    }

}
