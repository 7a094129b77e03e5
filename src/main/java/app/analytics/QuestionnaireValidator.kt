/*
 * Checks a questionnaire answer map against the question's type and limits, and returns one
 * message, or an empty text when the answer passes. The type id picks one branch: checkbox,
 * numeric, rank, or a generic required check. Answers are looked up under keys built from the
 * field key, an underscore and a choice id. Only the first failing rule of a branch sets the
 * message.
 */
package app.analytics

import android.content.Context
import com.getsmarter.onlinecampus.R
import com.ixletix.online.campus.data.model.QuestionnaireChoices
import com.ixletix.online.campus.data.model.QuestionnaireInfo

/**
 * Validates the answers given to a QuestionnaireInfo.
 */
object QuestionnaireValidator {

    @JvmStatic
    fun validateQuestionnaire(
        context: Context,
        questionnaire: QuestionnaireInfo,
        choices: List<QuestionnaireChoices>?,
        inputData: Map<String, String>?
    ): QuestionnaireValidation {
        var validationMessage: String = ""
        // A missing or non-numeric length or precise becomes -1, which turns the matching limit
        // off.
        val limitLength = questionnaire.length?.toIntOrNull() ?: -1
        val numericPrecise = questionnaire.precise?.toIntOrNull() ?: -1
        val typeId = questionnaire.typeId

        when {
            // Checkbox question
            typeId == "5" -> {
                var checkedChoices = 0
                choices?.forEach { c ->
                    val sp_val = questionnaire.fieldKey + "_" + c.id
                    // Only the value 1 counts as checked; any other value or a missing key counts
                    // as unchecked.
                    if (inputData?.get(sp_val) == "1") {
                        checkedChoices += 1
                    }
                }
                if (questionnaire.isRequired && checkedChoices == 0) {
                    validationMessage = context.getString(R.string.questionnaire_validation_required)
                } else if (limitLength > 0 && checkedChoices < limitLength) {
                    // A limit of 3 with 2 checked gives the minimum message; a required question
                    // with nothing checked gets the earlier required message instead.
                    validationMessage = context.getString(
                        R.string.questionnaire_validation_checkbox_min,
                        limitLength
                    )
                } else if (numericPrecise in 1 until checkedChoices) {
                    // Reached when precise is at least 1 and below the checked count: precise 2
                    // with 3 checked fails, while precise 2 with 2 checked passes.
                    validationMessage = context.getString(
                        R.string.questionnaire_validation_checkbox_max,
                        numericPrecise
                    )
                }
            }

            // Numeric question
            typeId == "10" -> {
                var result = ""
                if (inputData != null && inputData.isNotEmpty()) {
                    // If several values are non-empty, only the last one in map iteration order is
                    // checked.
                    for (inputValue in inputData.values) {
                        if (!inputValue.isNullOrEmpty()) {
                            result = inputValue
                        }
                    }
                }

                if (questionnaire.isRequired && result.isEmpty()) {
                    validationMessage = context.getString(R.string.questionnaire_validation_required)
                } else {
                    if (numericPrecise > 0 && result.isNotEmpty()) {
                        val numericResult: Double? = result.toDoubleOrNull()

                        // Compares the parsed double's text with the input, so 2.5 passes while
                        // 2.50 or letters fail: 2.50 prints as 2.5, and a failed parse prints as
                        // null.
                        if (numericResult.toString() != result) {
                            validationMessage = context.getString(R.string.questionnaire_validation_number_decimal)
                            return QuestionnaireValidation(validationMessage)
                        }
                    }

                    // Without a positive precise, the text must round-trip through Int: 12 passes,
                    // while 12.0, 007 or a value beyond Int range fail.
                    if (numericPrecise <= 0 && result.isNotEmpty() &&
                        result.toIntOrNull().toString() != result
                    ) {
                        validationMessage = context.getString(R.string.questionnaire_validation_number_integer)
                    }
                }
            }

            // Rank question
            typeId == "8" -> {
                if (questionnaire.isRequired) {
                    var unansweredOptions = ""
                    choices?.forEachIndexed { iteration, choice ->
                        val option = iteration + 1
                        val optionKey = questionnaire.fieldKey + "_" + choice.id
                        // A null map flags no option, so a required rank question with no data
                        // passes.
                        if (inputData != null && !inputData.containsKey(optionKey)) {
                            // Positions are 1-based in choice order; if the first and third of
                            // three are missing, the message ends in 1, 3.
                            unansweredOptions = if (unansweredOptions.isEmpty()) {
                                option.toString()
                            } else {
                                "$unansweredOptions, $option"
                            }
                        }
                    }
                    if (unansweredOptions.isNotEmpty()) {
                        validationMessage = context.getString(R.string.questionnaire_validation_rank_required) +
                                " " + unansweredOptions
                    }
                }
            }

            else -> {
                if (questionnaire.isRequired) {
                    // A null or empty map, or any empty value in it, counts as unanswered.
                    var isAnswerEmpty = true
                    if (inputData != null && inputData.isNotEmpty()) {
                        isAnswerEmpty = false
                    }

                    if (!isAnswerEmpty) {
                        if (inputData != null) {
                            for (inputValue in inputData.values) {
                                if (inputValue.isNullOrEmpty()) {
                                    isAnswerEmpty = true
                                }
                            }
                        }
                    }

                    if (isAnswerEmpty) {
                        validationMessage = context.getString(R.string.questionnaire_validation_required)
                    }
                }
            }
        }

        return QuestionnaireValidation(validationMessage)
    }
}
