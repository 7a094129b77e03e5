/*
 * Reports whether a questionnaire answer was submitted, along with a list of warning strings.
 */
package com.ixletix.online.campus.data.model

data class ContentQuestionnaireAnswerResponse(
    val submitted: Boolean,
    val warnings: List<String>
) : BaseResponse()
