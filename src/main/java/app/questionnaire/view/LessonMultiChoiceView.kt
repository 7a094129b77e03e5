/*
 * Shows a lesson multiple-choice or true/false question and returns the choice as form fields.
 * bindPage sets the title and builds ChoiceItems, either from pageData.answers when every answer
 * has text, or by scraping pageContent. When page.qOption is 1, each item becomes a CheckBoxView
 * in checkBoxLayout; otherwise it is added to the MultiChoiceView. In both cases the item's id is
 * carried as the view tag. collectAnswers reads back the widget set that matches qOption. It sends
 * answer[id] = 1 for each checked box, or answerid for the single selected tag. Before bindPage,
 * collectAnswers does nothing.
 */
package app.questionnaire.view

import android.content.Context
import android.os.Build
import android.text.Html
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.view.children
import app.questionnaire.AnswerCallback
import app.questionnaire.AnswerProvider
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.R as CampusR
import com.ixletix.online.campus.data.model.LessonCoursePageData
import com.ixletix.online.campus.view.CheckBoxView
import com.ixletix.online.campus.view.MultiChoiceView
import org.jsoup.Jsoup

class LessonMultiChoiceView(context: Context) : FrameLayout(context),
    AnswerProvider {

    private var pageData: LessonCoursePageData? = null
    private var pageId: Long = -1L

    init {
        inflate(context, R.layout.view_lesson_multi_choice, this)
    }

    override fun collectAnswers(callback: AnswerCallback?) {
        pageData?.page?.let {
            val params = mutableMapOf<String, String>()

            // A qOption of 1 means several answers may be checked; any other value uses single
            // selection.
            when (it.qOption) {
                1 -> {
                    params["data[0][name]"] =
                        "_qf__lesson_display_answer_form_multichoice_multianswer"
                    params["data[0][value]"] = "1"

                    params["data[1][name]"] = "id"
                    params["data[1][value]"] = pageId.toString()

                    params["data[2][name]"] = "pageid"
                    params["data[2][value]"] = it.id.toString()

                    // The counter moves only for checked boxes, so slots stay contiguous: checking
                    // the first and third of three boxes fills data[3] and data[4].
                    var counter = 3
                    for (i in 0 until findViewById<LinearLayout>(
                        CampusR.id.checkBoxLayout
                    ).childCount) {
                        (findViewById<LinearLayout>(
                            CampusR.id.checkBoxLayout
                        ).getChildAt(i) as CheckBoxView).run {
                            // Inside run, findViewById and tag resolve against the CheckBoxView,
                            // not against this view.
                            findViewById<CheckBox>(CampusR.id.checkBox).let { cb ->
                                if (cb.isChecked) {
                                    // The tag was set from ChoiceItem.id in bindPage, so the cast
                                    // to String holds for views added there.
                                    params["data[$counter][name]"] = "answer[${tag as String}]"
                                    params["data[$counter][value]"] = "1"
                                    counter++
                                }
                            }
                        }
                    }
                }
                else -> {
                    // With no selection, selectedTag is null and the map stays empty.
                    findViewById<MultiChoiceView>(CampusR.id.choiceView).selectedTag
                        ?.let { tag ->
                            params["data[0][name]"] =
                                if (it.typeId == 2L) "_qf__lesson_display_answer_form_truefalse"
                                else "_qf__lesson_display_answer_form_multichoice_singleanswer"
                            params["data[0][value]"] = "1"

                            // The slot order here differs from the multi-answer branch: answerid
                            // is at 1, id at 2 and pageid at 3.
                            params["data[1][name]"] = "answerid"
                            params["data[1][value]"] = tag

                            params["data[2][name]"] = "id"
                            params["data[2][value]"] = pageId.toString()

                            params["data[3][name]"] = "pageid"
                            params["data[3][value]"] = it.id.toString()
                        }
                }
            }

            // Called in both branches even when nothing was chosen. An empty map, or only slots 0
            // to 2, may be sent.
            callback?.onAnswers(params)
        }
    }

    override fun bindPage(pageData: LessonCoursePageData, pageId: Long) {
        this.pageData = pageData
        this.pageId = pageId
        // Non-empty contents take priority as the title. If contents and title are both missing,
        // no title is set.
        if (pageData.page.contents.isNullOrEmpty()) {
            pageData.page.title?.let {
                findViewById<MultiChoiceView>(CampusR.id.choiceView).setTitle(it)
            }
        } else
            findViewById<MultiChoiceView>(CampusR.id.choiceView).setTitle(
                pageData.page.contents ?: ""
            )

        // Answers are only used when every one of them has text
        var hasAnswers = true
        // A single answer without text switches to scraping. A null answers list leaves the flag
        // true but yields no choices.
        pageData.answers?.forEach {
            if (it.answer.isNullOrEmpty()) {
                hasAnswers = false
            }
        }
        val choices = mutableListOf<ChoiceItem>()
        if (hasAnswers) {
            pageData.answers?.forEach {
                // API 24 and later use the mode-taking overload; both paths trim the result to
                // plain text and use the answer id as the choice id.
                choices.add(
                    ChoiceItem(
                        (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                            Html.fromHtml(it.answer ?: "", Html.FROM_HTML_MODE_LEGACY)
                        else
                            Html.fromHtml(it.answer ?: "")).trim().toString(),
                        it.id.toString()))
            }
        } else {
            val document = Jsoup.parse(pageData.pageContent)

            // Labels of class form-check-label are used when present. Each one needs an input
            // whose value becomes the id, and non-empty text.
            val formChecksDb = document.getElementsByClass("form-check-label")
            if (formChecksDb.size > 0) {
                formChecksDb.forEach { element ->
                    val name = element.select("input").getOrNull(0)?.attr("value")
                    val result = name?.let {
                        val text = element.text()
                        if (!text.isNullOrEmpty())
                            ChoiceItem(text, name)
                        else null
                    }
                    // Labels with no input or with empty text produce null and are skipped.
                    result?.let {
                        choices.add(it)
                    }
                }
            } else {
                // The choice id is the last "_"-separated part of the input's id
                try {
                    // A form-check with no input throws at get(0). The catch then ends the loop,
                    // keeping the choices already added. For example, an input id of "x_3" yields
                    // choice id "3".
                    document.getElementsByClass("form-check").forEach { element ->
                        element.text()?.let { text ->
                            if (text.isNotEmpty())
                                choices.add(
                                    ChoiceItem(
                                        text,
                                        element.select("input").get(0).attr("id").split(
                                            "_"
                                        ).last()
                                    )
                                )
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            // Only scraped choices are sorted, and the order is by id string, so "10" comes before
            // "9".
            choices.sortWith(ChoiceItemComparator)
        }
        choices.forEachIndexed { index, choiceItem ->
            pageData.page.let {

                if (it.qOption == 1) {
                    try {
                        findViewById<LinearLayout>(CampusR.id.checkBoxLayout).addView(
                            CheckBoxView(context, null, 0).also { view ->
                                view.setTitle(choiceItem.name)
                                // The view id is the 0-based position in the list; the answer id
                                // travels in the tag.
                                view.id = index
                                view.tag = choiceItem.id
                            }
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else
                    findViewById<MultiChoiceView>(CampusR.id.choiceView).addChoice(
                        choiceItem.name,
                        index,
                        choiceItem.id,
                        false,
                        true
                    )
            }
        }
    }

    /**
     * Pairs the text shown for a choice with the id sent back when it is chosen.
     */
    data class ChoiceItem(val name: String, val id: String) {
        override fun toString(): String {
            return "ChoiceItem(name=$name, id=$id)"
        }
    }

    /**
     * Orders choices by comparing their id strings, not their numeric values.
     */
    object ChoiceItemComparator : Comparator<ChoiceItem> {
        override fun compare(first: ChoiceItem, second: ChoiceItem): Int {
            return first.id.compareTo(second.id)
        }
    }

    /**
     * Both the single-choice view and every checkbox are switched, because only one of them holds
     * choices for a given page.
     */
    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        findViewById<MultiChoiceView>(CampusR.id.choiceView).isEnabled = enabled
        findViewById<LinearLayout>(CampusR.id.checkBoxLayout).children.forEach {
            it.isEnabled = enabled
        }
    }
}
