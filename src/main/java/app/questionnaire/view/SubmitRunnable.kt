/*
 * Submits an essay view's options to the sink, then refreshes that view's validation.
 */
package app.questionnaire.view

import app.questionnaire.AnswerSink

class SubmitRunnable(
    private val answerSink: AnswerSink?,
    private val view: EssayQuestionnaireView
) : Runnable {
    override fun run() {
        answerSink?.submit(view.options)
        view.updateValidation()
    }
}
