/*
 * Pairs an answer id with a nullable answer and a non-null response.
 */
package com.ixletix.online.campus.data.model

data class LessonPageAnswerData(val id: Long, val answer: String?, val response: String)
