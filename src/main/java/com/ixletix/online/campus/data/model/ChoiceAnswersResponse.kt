/*
 * Holds an answer list plus optional exception text and warnings, extending BaseResponse.
 */
package com.ixletix.online.campus.data.model

data class ChoiceAnswersResponse(
    val answers: List<ChoiceAnswerData>?,
    val exception: String?,
    val warnings: List<String>?,
) : BaseResponse()
