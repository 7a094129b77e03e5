/*
 * Renders a ranking question as one RankView per choice inside the rank container, plus a required
 * marker and a title. Each slider writes its value into the inherited options map under
 * fieldKey_choiceId, and collectAnswers submits that map to an AnswerSink. The session store is
 * fetched in init, before bind needs its token.
 */
package app.questionnaire.view

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import app.analytics.SessionStore
import app.di.AppComponent
import app.questionnaire.AnswerSink
import com.ixletix.online.campus.OnlineCampusApplication
import com.ixletix.online.campus.R
import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo
import com.ixletix.online.campus.utils.Utils
import com.ixletix.online.campus.view.BaseQuestionnaireView
import com.ixletix.online.campus.view.RankView

class RankQuestionnaireView(context: Context) : BaseQuestionnaireView(context) {

    private var viewCache: HashMap<Int, View?>? = null

    lateinit var mDataStorageHelper: SessionStore

    init {
        mDataStorageHelper = OnlineCampusApplication.appComponent.postExtensionsProvider.get()
        inflate(context, com.getsmarter.onlinecampus.R.layout.view_questionnaire_rank, this)
    }

    override fun bind(info: QuestionnaireInfo, choices: List<QuestionnaireChoices>?, enabled: Boolean, savedChoices: Map<String, String>?) {
        super.bind(info, choices, enabled, savedChoices)

        (findCachedView(R.id.requiredTextView) as AppCompatTextView).visibility = if (info.isRequired) View.VISIBLE else View.GONE

        // Titles containing HTML tags are rendered with the session token, or an empty string when
        // there is none. Other titles are unescaped, flattened to plain text and trimmed, so any
        // span styling is dropped.
        if (Utils.containsHtmlTags(info.content)) {
            Utils.setHtmlWithToken(context, findCachedView(R.id.titleTextView) as AppCompatTextView, info.content, mDataStorageHelper.getToken() ?: "")
        } else {
            (findCachedView(R.id.titleTextView) as AppCompatTextView).text = Utils.htmlToSpanned(Utils.unescapeHtml(info.content))
                    .toString().trim()
        }

        choices?.forEach {
            // Each choice is built in its own try block. A failure on one, such as a stored value
            // that toFloat cannot parse, is logged and that row is skipped, while the rest are
            // still added.
            try {
                val rankView = RankView(context,null,0)
                // With fieldKey q7 and choice id 3 the key is q7_3; when options holds nothing
                // under it, -1 is passed as the starting value.
                val key = fieldKey + "_" + it.id
                val savedVal: String = options[key] ?: "-1"
                rankView.setupSeekBar(it.content, it.min.toFloat(), it.max.toFloat(), (savedVal).toFloat())
                rankView.isEnabled = enabled
                rankView.tag = it.id
                rankView.setOnRankChangedListener(object : RankView.OnRankChangedListener {
                    override fun onRankChanged(rankView: RankView, selectedVal: Int) {
                        // The tag set above is read back to rebuild the same fieldKey_id key, so
                        // each slider writes only its own entry.
                        options[fieldKey + "_" + rankView.tag as String?] = selectedVal.toString()
                        updateValidation()
                    }
                })
                (findCachedView(R.id.rankContainer) as LinearLayout).addView(rankView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (enabled) {
            updateValidation()
        }
    }

    override fun collectAnswers(answersReceiver: AnswerSink) {
        answersReceiver.submit(options)
        updateValidation()
    }

    override fun getValidationTextView(): TextView {
        return findCachedView(R.id.validationTextView) as AppCompatTextView
    }

    override fun setEnabled(enabled: Boolean) {
        super.setEnabled(enabled)
        // Applies the new state to every row currently in the container.
        with(findCachedView(R.id.rankContainer) as LinearLayout) {
            for (i in 0 until childCount) {
                getChildAt(i).isEnabled = enabled
            }
        }
    }

    // Looks a view up by id once and keeps it for later calls
    fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A null lookup result is stored but still counts as a miss, so the next call searches the
        // hierarchy again.
        if (view == null) {
            view = findViewById<View>(id)
            viewCache!![id] = view
        }
        return view
    }

}
