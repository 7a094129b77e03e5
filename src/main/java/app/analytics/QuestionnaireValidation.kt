/*
 * Holds one validation message; an empty text means the answers passed.
 */
package app.analytics

data class QuestionnaireValidation(
    val validationText: String
)
