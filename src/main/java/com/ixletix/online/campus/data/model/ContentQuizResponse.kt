/*
 * Wraps a nullable list of QuizModel entries in a BaseResponse subtype.
 */
package com.ixletix.online.campus.data.model

data class ContentQuizResponse(
    val quizzes: List<QuizModel>?
) : BaseResponse()
