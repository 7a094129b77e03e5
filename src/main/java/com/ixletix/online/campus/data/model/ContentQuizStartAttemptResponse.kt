/*
 * Response to starting a quiz attempt; attempt, warnings and exception may each be null.
 */
package com.ixletix.online.campus.data.model

data class ContentQuizStartAttemptResponse(
    val attempt: Attempt?,
    val warnings: List<String>?,
    val exception: String?
) : BaseResponse()
