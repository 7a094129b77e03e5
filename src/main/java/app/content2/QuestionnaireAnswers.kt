/*
 * Pairs an optional choices list with string answers keyed by string.
 */
package app.content2

import com.ixletix.online.campus.data.model.QuestionnaireChoices

class QuestionnaireAnswers {
    var choices: List<QuestionnaireChoices>? = null
    var answers: MutableMap<String, String> = mutableMapOf()
}
