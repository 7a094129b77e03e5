/*
 * Groups a quiz's viewed state, access, attempts and model, each nullable.
 */
package com.ixletix.online.campus.data.model

data class QuizData(
    val viewed: ContentQuizViewedState?,
    val access: ContentQuizAccess?,
    val attempts: ContentQuizAttempts?,
    var quiz: QuizModel?
)
