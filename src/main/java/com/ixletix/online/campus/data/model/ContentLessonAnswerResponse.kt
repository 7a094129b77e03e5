/*
 * Carries a submitted lesson answer's outcome: the next page id, correctness, jump and
 * attempt-limit flags.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * Gson fills these fields through the SerializedName keys, and feedback and exception may be null.
 */
data class ContentLessonAnswerResponse(
    @SerializedName("newpageid")
    val newPageId: Long,
    @SerializedName("inmediatejump")
    val isNeedJump: Boolean,
    @SerializedName("correctanswer")
    val isAnswerCorrect: Boolean,
    @SerializedName("maxattemptsreached")
    val isAttemptsReached: Boolean,
    val feedback: String?,
    val exception: String?
) : BaseResponse() {
}
