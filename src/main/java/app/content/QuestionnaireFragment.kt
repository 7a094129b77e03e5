/*
 * Shows one questionnaire page: the question at the given position is taken from the
 * activity-scoped QuestionnaireViewModel, turned into a matching question view and added to the
 * content layout. onAttach reads the position and starts watching the submit state, and
 * onViewCreated builds the question view. The widget is chosen by the question's typeId and bound
 * to earlier answers and to whether the questionnaire is already submitted. getQuestionnaireView
 * gives back the first child of that layout.
 */
package app.content

import android.content.Context
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.ViewModelProvider
import app.questionnaire.QuestionnaireItemView
import app.questionnaire.view.*
import com.ixletix.online.campus.R
import com.ixletix.online.campus.data.model.QuestionnaireInfo
import com.ixletix.online.campus.utils.LoadState
import com.ixletix.online.campus.view.BaseQuestionnaireView
import viewmodel.QuestionnaireViewModel

class QuestionnaireFragment : BaseFragment() {

    /**
     * Index into viewModel.questions(). If the index is out of range, getOrNull returns null and
     * the page stays empty.
     */
    private var position: Int = 0
    /**
     * Null only when the fragment attaches without an activity. Every later use goes through ?.
     * and then does nothing.
     */
    private var viewModel: QuestionnaireViewModel? = null

    override fun getLayoutResId(): Int {
        return R.layout.fragment_content_questionnaire_page
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        arguments?.let {
            position = it.getInt("ARG_POSITION")
        }

        activity?.let {
            viewModel = ViewModelProvider(it).get(QuestionnaireViewModel::class.java)
        }
        // Once the answers are submitted, the question views become read-only.
        viewModel?.submitState?.observe(this) { state ->
            if (view?.findViewById<LinearLayout>(R.id.contentLayout) != null) {
                if (state != null) {
                    if (state.status == LoadState.SUCCESS) {
                        // Both a SUCCESS state and isSubmitted() returning true are required, so a
                        // SUCCESS that leaves the questionnaire unsubmitted keeps the views
                        // editable.
                        if (viewModel?.isSubmitted() == true) {
                            val layout = requireView().findViewById<LinearLayout>(R.id.contentLayout)
                            // Only direct children of contentLayout are disabled. Whether their
                            // inner inputs follow depends on each view's own setEnabled.
                            for (i in 0 until layout.childCount) {
                                val child = requireView().findViewById<LinearLayout>(R.id.contentLayout).getChildAt(i)
                                child.isEnabled = false
                            }
                        }
                    }
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Nothing is added when questions() is null, when position is past the end, or when typeId
        // matches none of the branches below.
        viewModel?.questions()?.let {
            it.getOrNull(position)?.let { questionnaireInfo ->
                when  {
                    questionnaireInfo.typeId == "10"
                            || questionnaireInfo.typeId == "2" -> {
                        val view = ResponseTextQuestionnaireView(safeContext)
                        // Only typeId "10" gets a length limit and a numeric input type; typeId
                        // "2" keeps the view's defaults.
                        if (questionnaireInfo.typeId == "10") {
                            val length = questionnaireInfo.length
                            if (length != null) {
                                // A failed conversion is caught and printed, so the question is
                                // still added, only without a limit.
                                try {
                                    view.setLengthLimit(length.toInt())
                                }
                                catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }

                            val p = questionnaireInfo.precise
                            // A null or non-numeric precise counts as 0. For example, "2" gives 2
                            // and allows decimal input, while "0" or "x" gives whole numbers only.
                            val precise = if (p != null) p.toIntOrNull() ?: 0 else 0
                            if (precise > 0) {
                                view.setInputType(InputType.TYPE_CLASS_NUMBER or
                                        InputType.TYPE_NUMBER_FLAG_DECIMAL)
                            }
                            else {
                                view.setInputType(InputType.TYPE_CLASS_NUMBER)
                            }
                        }
                        addQuestionView(view, questionnaireInfo)
                    }
                    questionnaireInfo.typeId == "3" -> {
                        // Essay question.
                        addQuestionView(EssayQuestionnaireView(safeContext), questionnaireInfo)
                    }
                    questionnaireInfo.typeId == "1" ||
                            questionnaireInfo.typeId == "4" -> {
                        addQuestionView(MultiChoiceQuestionnaireView(safeContext), questionnaireInfo)
                    }
                    questionnaireInfo.typeId == "5" -> {
                        addQuestionView(CheckBoxQuestionnaireView(safeContext), questionnaireInfo)
                    }
                    questionnaireInfo.typeId == "6" -> {
                        addQuestionView(DropDownQuestionnaireView(safeContext), questionnaireInfo)
                    }
                    questionnaireInfo.typeId == "8" -> {
                        val rankQuestionnaireView = RankQuestionnaireView(safeContext)
                        addQuestionView(rankQuestionnaireView, questionnaireInfo)
                    }
                    questionnaireInfo.typeId == "9" -> {
                        addQuestionView(SelectDateQuestionnaireView(safeContext), questionnaireInfo)
                    }
                    // Labels bypass addQuestionView, so they receive no saved answers and do not
                    // depend on the submitted state.
                    questionnaireInfo.typeId == "100" -> {
                        val view = LabelQuestionnaireView(safeContext)
                        view.setData(questionnaireInfo.content)

                        val params = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.MATCH_PARENT
                        )

                        requireView().findViewById<LinearLayout>(R.id.contentLayout).addView(view, params)
                    }
                }

            }
        }

    }

    /**
     * Editable is true only when isSubmitted() returns false. Saved choices and answers are looked
     * up by the question id, so an unanswered question gets nulls. Without a view model, nothing
     * is bound or added.
     */
    private fun addQuestionView(view: QuestionnaireItemView, info: QuestionnaireInfo) {
        viewModel?.let {
            val editable = it.isSubmitted() == false
            val choices = it.answers() ?: hashMapOf()
            val values = choices.get(info.id)
            view.bind(info, values?.choices, editable, values?.answers)

            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT
            )

            requireView().findViewById<LinearLayout>(R.id.contentLayout).addView(view as View, params)
        }
    }

    /**
     * Returns the first child of contentLayout if it is a BaseQuestionnaireView. It returns null
     * when there is no view, no child, or a child of another type.
     */
    fun getQuestionnaireView(): BaseQuestionnaireView? {
        if ((view?.findViewById<LinearLayout>(R.id.contentLayout) != null)) {
            val layout = requireView().findViewById<LinearLayout>(R.id.contentLayout)
            if (layout.childCount != 0) {
                val child = requireView().findViewById<LinearLayout>(R.id.contentLayout).getChildAt(0)
                return (child as? BaseQuestionnaireView)
            }
        }

        return null
    }
}
