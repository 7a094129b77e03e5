package app.questionnaire

import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo

/** Receives a question view's current answers, keyed by field. */
interface AnswerSink {
    fun submit(answers: Map<String, String>)
}

/** A question page's view: shows one question with its saved answers and hands its answers on. */
interface QuestionnaireItemView {
    fun bind(info: QuestionnaireInfo, choices: List<QuestionnaireChoices>?, enabled: Boolean, responses: Map<String, String>?)

    fun collectAnswers(answerSink: AnswerSink)
}
