/*
 * Shows a lesson short-answer question as a single ResponseTextView and returns the typed text as
 * form fields. bindPage stores the page and its id, sets the title only when display is 1, and
 * limits input to numbers when typeId is 8. collectAnswers trims the text and sends four slots:
 * marker, answer, id and pageid. If the text is blank, it sends an empty map. Unlike the other
 * lesson views, it always calls the callback, even before bindPage.
 */
package app.questionnaire.view

import android.content.Context
import android.text.InputType
import android.widget.FrameLayout
import app.questionnaire.AnswerCallback
import app.questionnaire.AnswerProvider
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.R as CampusR
import com.ixletix.online.campus.data.model.LessonCoursePageData
import com.ixletix.online.campus.view.ResponseTextView

class LessonShortAnswerView(context: Context) : FrameLayout(context),
    AnswerProvider {

    private var pageData: LessonCoursePageData? = null
    private var pageId: Long = -1L

    init {
        inflate(context, R.layout.view_lesson_short_answer, this)
    }

    override fun collectAnswers(callback: AnswerCallback?) {
        // Trimming makes whitespace-only input count as no answer.
        val answer = findViewById<ResponseTextView>(CampusR.id.responseTextView).text.trim()
        val params = mutableMapOf<String, String>()
        if (answer.length > 0) {
            params["data[0][name]"] = "_qf__lesson_display_answer_form_shortanswer"
            params["data[0][value]"] = "1"

            params["data[1][name]"] = "answer"
            params["data[1][value]"] = answer

            params["data[2][name]"] = "id"
            // pageId is still -1 here if bindPage has not run.
            params["data[2][value]"] = pageId.toString()

            params["data[3][name]"] = "pageid"
            // Falls back to "" when no page has been bound.
            params["data[3][value]"] = pageData?.page?.id?.toString() ?: ""
        }
        callback?.onAnswers(params)
    }

    override fun bindPage(pageData: LessonCoursePageData, pageId: Long) {
        this.pageData = pageData
        this.pageId = pageId
        // A null display value leaves the title unset, just as any value other than 1 does.
        pageData.page.display?.let { display ->
            if (display == 1) {
                findViewById<ResponseTextView>(CampusR.id.responseTextView).setTitleAndText(
                    pageData.page.title ?: "",
                    ""
                )
            }
        }
        // A typeId of 8 switches the keyboard to plain number input; other types keep the layout's
        // input type.
        if (pageData.page.typeId == 8L)
            findViewById<ResponseTextView>(CampusR.id.responseTextView).getEditText().inputType =
                InputType.TYPE_CLASS_NUMBER
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<ResponseTextView>(CampusR.id.responseTextView).isEnabled = enabled
    }
}
