package app.questionnaire

/** Receives a lesson page's answer; an empty map means nothing was answered. */
interface AnswerCallback {
    fun onAnswers(answers: Map<String, String>)
}
