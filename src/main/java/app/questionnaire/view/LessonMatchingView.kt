/*
 * Shows a lesson matching question as a set of drop-downs and returns the chosen pairs as form
 * fields. bindPage stores the page and its id, shows the page contents and (when display is 1) the
 * title, then scrapes pageContent with Jsoup. It adds one DropDownView per "answeroption" element
 * to matchingLayout and tags each with its select's name. collectAnswers walks those drop-downs in
 * order and builds a map of data[n][name] and data[n][value] pairs: slots 0 to 2 hold the form
 * marker, id and pageid, and the answers start at slot 3. Until bindPage has run, pageData is null
 * and collectAnswers never calls the callback.
 */
package app.questionnaire.view

import android.content.Context
import android.util.TypedValue
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.SessionStore
import app.di.AppComponent
import app.questionnaire.AnswerCallback
import app.questionnaire.AnswerProvider
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R as CampusR
import com.ixletix.online.campus.data.model.LessonCoursePageData
import com.ixletix.online.campus.utils.Utils
import com.ixletix.online.campus.view.DropDownView
import org.jsoup.Jsoup

class LessonMatchingView(context: Context) : FrameLayout(context),
    AnswerProvider {

    /**
     * Supplies the token passed to Utils.setTitleHtml when the page contents are HTML.
     */
    lateinit var mDataStorageHelper: SessionStore
    /**
     * Set only by bindPage; collectAnswers reads it to decide whether it has anything to submit.
     */
    private var pageData: LessonCoursePageData? = null
    /**
     * Stays -1 until bindPage runs; it is sent as the "id" field, separate from the page's own id.
     */
    private var pageId: Long = -1L

    init {
        // Taken from the application's component provider at construction, so it is ready before
        // bindPage reads the token.
        mDataStorageHelper =
            OnlineCampusApplication.getAppComponent().sessionStoreProvider.get()
        // Attaches the layout to this view; every findViewById below depends on it.
        inflate(context, R.layout.view_lesson_matching, this)
    }

    override fun collectAnswers(callback: AnswerCallback?) {
        pageData?.page?.let {
            val params = mutableMapOf<String, String>()
            // Each child is assumed to be a DropDownView added by bindPage, in the same order as
            // the scraped answer options.
            for (i in 0 until findViewById<LinearLayout>(CampusR.id.matchingLayout).childCount) {
                val child =
                    findViewById<LinearLayout>(CampusR.id.matchingLayout).getChildAt(i) as DropDownView
                // Any unanswered drop-down yields an empty answer set
                if (child.getSelectedId().isEmpty()) {
                    callback?.onAnswers(mutableMapOf())
                    // This return leaves collectAnswers itself, so a partly filled map is never
                    // sent.
                    return
                }
                // Answer i goes to slot i + 3, after the three fixed slots. For example, the
                // second drop-down (i = 1) fills data[4][name] with "response[<select name>]" and
                // data[4][value] with its selected id.
                params["data[${i + 3}][name]"] = "response[${child.tag}]"
                params["data[${i + 3}][value]"] = child.getSelectedId()
            }

            // The fixed slots are written after the loop, but each key carries its own index, so
            // insertion order does not matter.
            params["data[0][name]"] = "_qf__lesson_display_answer_form_matching"
            params["data[0][value]"] = "1"

            params["data[1][name]"] = "id"
            params["data[1][value]"] = pageId.toString()

            params["data[2][name]"] = "pageid"
            // it.id is the page's own id, sent as "pageid", while pageId above is sent as "id".
            params["data[2][value]"] = it.id.toString()

            callback?.onAnswers(params)
        }
    }

    override fun bindPage(pageData: LessonCoursePageData, pageId: Long) {
        this.pageData = pageData
        this.pageId = pageId
        // Render a raw text view if the content isn't html
        val content = pageData.page.contents ?: ""
        if (!content.isBlank()) {
            if (Utils.containsHtmlTags(content)) {
                Utils.setTitleHtml(
                    context,
                    findViewById<AppCompatTextView>(CampusR.id.contentsTextView),
                    content,
                    mDataStorageHelper.getToken() ?: ""
                )
            } else {
                // Plain text is unescaped, converted to a spanned string, then flattened and
                // trimmed.
                findViewById<AppCompatTextView>(CampusR.id.contentsTextView).text =
                    Utils.htmlToSpanned(Utils.unescapeHtml(content)).toString().trim()
                findViewById<AppCompatTextView>(CampusR.id.contentsTextView).visibility = VISIBLE
            }
        }

        val display = pageData.page.display
        // The title is shown only when display is exactly 1 and the title is non-null.
        if (display == 1) {
            pageData.page.title?.let {
                findViewById<TextView>(CampusR.id.matchingTitleTextView).text = it
                findViewById<TextView>(CampusR.id.matchingTitleTextView).visibility = VISIBLE
            }
        }
        val document = Jsoup.parse(pageData.pageContent)
        // 8dp is converted to pixels and truncated, e.g. density 2.0 gives 16px.
        val margin = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            8f,
            context.resources.displayMetrics
        ).toInt()
        // An option needs both a label and a select; if either is missing, the element is skipped
        // without a drop-down.
        for (element in document.getElementsByClass("answeroption")) {
            element.select("label").getOrNull(0)?.text()?.let { answerOptionLabel ->
                element.select("select").getOrNull(0)
                    ?.let {
                        // The select's name becomes the view tag, which collectAnswers wraps as
                        // response[name].
                        val name = it.attr("name")
                        DropDownView(context, null, 0).apply {
                            setTitle(answerOptionLabel)
                            tag = name
                            it.select("option").forEach { option ->
                                val value = option.attr("value")
                                // Options with an empty value or empty text, such as a
                                // placeholder, are left out of the list.
                                if (!value.isNullOrEmpty()) {
                                    val viewText = option.text()
                                    if (!viewText.isNullOrEmpty()) {
                                        addItem(
                                            viewText,
                                            value
                                        )
                                    }
                                }
                            }
                            val params = LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT
                            )
                            params.topMargin = margin
                            // The label is needed because inside apply, this is the DropDownView.
                            this@LessonMatchingView.findViewById<LinearLayout>(CampusR.id.matchingLayout).addView(
                                this, params
                            )
                        }
                    }
            }
        }
    }

    /**
     * Disabling the frame alone leaves the children enabled, so each drop-down is switched too.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        for (i in 0 until findViewById<LinearLayout>(CampusR.id.matchingLayout).childCount) {
            findViewById<LinearLayout>(CampusR.id.matchingLayout).getChildAt(i).isEnabled = enabled
        }
    }
}
