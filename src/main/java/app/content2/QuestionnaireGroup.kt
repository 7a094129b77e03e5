/*
 * Mutable holder for one questionnaire group: display texts, answers per section name, questions
 * and expanded state.
 */
package app.content2

import com.ixletix.online.campus.data.model.QuestionnaireInfo

class QuestionnaireGroup {
    var title: String = ""
    var subtitle: String = ""
    var description: String = ""

    val sectionsByName = mutableMapOf<String, QuestionnaireAnswers>()
    val questions = mutableListOf<QuestionnaireInfo>()

    var expanded: Boolean = false
}
