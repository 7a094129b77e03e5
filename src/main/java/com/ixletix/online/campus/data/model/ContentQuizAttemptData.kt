/*
 * Holds a decoded quiz attempt payload; attempt alone is a var and may be reassigned after
 * decoding.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentQuizAttemptData(
    val grade: Float?,
    var attempt: Attempt?,
    val messages: List<String>?,
    @SerializedName("nextpage")
    val nextPage: Int?,
    val questions: List<Question>?,
    val exception: String?
) : BaseResponse()
