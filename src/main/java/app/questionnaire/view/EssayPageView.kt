/*
 * Shows a lesson page as an essay editor and turns the typed text into indexed name/value form
 * fields. bindPage stores the page data and lesson id that collectAnswers reads later, so answers
 * collected before binding carry lesson id -1 and an empty page id. collectAnswers is
 * asynchronous: it installs a text handler on the EssayView, then runs a script in the editor's
 * WebView whose result reaches that handler. The handler posts the map back through the view, and
 * all lookups go through a per-instance view cache.
 */
package app.questionnaire.view

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.IdRes
import com.ixletix.online.campus.R
import com.ixletix.online.campus.data.model.LessonCoursePageData
import com.ixletix.online.campus.utils.CampusContentUtils
import com.ixletix.online.campus.view.EssayView
import app.questionnaire.AnswerCallback
import app.questionnaire.AnswerProvider
import java.util.HashMap

class EssayPageView(context: Context) : FrameLayout(context), AnswerProvider {

    private var pageData: LessonCoursePageData? = null
    /**
     * Stays -1 until bindPage runs.
     */
    private var lessonId: Long = -1

    /**
     * Created on the first getCachedView call.
     */
    private var viewCache: HashMap<Int, View>? = null

    init {
        inflate(context, com.getsmarter.onlinecampus.R.layout.view_lesson_essay, this)
    }

    /**
     * Throws if the layout has no view with this id.
     */
    private val essayView: EssayView
        get() = getCachedView(R.id.essayView)!!

    override fun collectAnswers(callback: AnswerCallback?) {

        val essayView = essayView
        // Set before the script loads so the text it returns reaches this handler; each
        // collectAnswers call replaces it.
        essayView.onTextReady = { text ->
            val data = mutableMapOf<String, String>()
            if (text.isNotEmpty()) {
                // Fields are filled only for non-empty text; for empty text the callback receives
                // an empty map. With lessonId 42 and page id 7, "data[4][value]" is "42" and
                // "data[5][value]" is "7"; a missing page or id gives "".
                data["data[0][name]"] = "_qf__lesson_display_answer_form_essay"
                data["data[0][value]"] = "1"
                data["data[1][name]"] = "answer_editor[format]"
                data["data[1][value]"] = "1"
                data["data[3][name]"] = "answer_editor[text]"
                data["data[3][value]"] = text
                data["data[4][name]"] = "id"
                data["data[4][value]"] = lessonId.toString()
                data["data[5][name]"] = "pageid"
                data["data[5][value]"] = pageData?.page?.id?.toString() ?: ""
            }
            getCachedView<EssayView>(R.id.essayView)?.post { callback?.onAnswers(data) }
        }
        // The script's result arrives later through onTextReady, so the answer is never delivered
        // within this call.
        essayView.mEditorWebView?.loadUrl(CampusContentUtils.OverlayTemplates.textGetterScript)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun bindPage(pageData: LessonCoursePageData, lessonId: Long) {
        this.pageData = pageData
        this.lessonId = lessonId

        val essayView = essayView
        essayView.setEssayContent(pageData.page.title ?: "", "", true)
        // On down and move, the editor's parent is told not to intercept, so a scrolling container
        // does not take gestures meant for the editor.
        essayView.mEditorWebView?.setOnTouchListener { view, motionEvent ->
            when (motionEvent.getAction()) {
                MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE -> {
                    view.parent.requestDisallowInterceptTouchEvent(true)
                }
            }
            // This view's onTouchEvent result becomes the listener's return value, which decides
            // whether the WebView itself still gets the event.
            onTouchEvent(motionEvent)
        }
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Throws if the essay view is missing, unlike the safe-call lookup in collectAnswers.
        getCachedView<EssayView>(R.id.essayView)!!.setEnabled(enabled)
    }

    // Looks the view up once and keeps it in the cache.
    fun <T> getCachedView(@IdRes id: Int): T? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        val existingView = viewCache!!.get<Int, View>(id)
        // A cached null falls through to findViewById again, so a missing id is looked up on every
        // call.
        return existingView as? T ?: findViewById<View>(id).also { viewCache!![id] = it } as T?
    }

}
