/*
 * Holds an assignment's submission status: the required last attempt and optional feedback, on top
 * of BaseResponse.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class ContentAssignSubmissionStatusResponse(
    @SerializedName("lastattempt")
    val lastAttempt: AssignLastAttemptData,
    val feedback: AssignFeedbackData?,
) : BaseResponse()
