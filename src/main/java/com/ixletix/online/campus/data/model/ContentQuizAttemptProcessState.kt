/*
 * Holds a nullable state string, exception text and warnings in a BaseResponse subtype.
 */
package com.ixletix.online.campus.data.model

data class ContentQuizAttemptProcessState(
    val state: String?,
    val exception: String?,
    val warnings: List<String>?
) : BaseResponse()
