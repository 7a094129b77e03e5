/*
 * Carries Gson-decoded access details for one quiz attempt, such as its end time and finish flag.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

/**
 * Every property is nullable, leaving null for any absent key.
 */
data class ContentQuizAttemptAccessInfo(
    @SerializedName("endtime")
    val endTime: Long?,
    @SerializedName("isfinished")
    val isFinished: Boolean?,
    @SerializedName("ispreflightcheckrequired")
    val isPreFlightCheckRequired: Boolean?,
    @SerializedName("preventnewattemptreasons")
    val preventNewAttemptReasons: List<String>?,
    val warnings: List<String>?
) : BaseResponse()
