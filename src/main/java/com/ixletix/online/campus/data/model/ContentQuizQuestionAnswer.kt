/*
 * Pairs a nullable status with Value entries, without extending BaseResponse.
 */
package com.ixletix.online.campus.data.model

data class ContentQuizQuestionAnswer(
    val status: String?,
    val values: List<Value>?
)
