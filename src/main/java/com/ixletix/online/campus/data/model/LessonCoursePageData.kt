/*
 * Gson response for one lesson page, extending BaseResponse; JSON keys such as answerids and
 * pagecontent map to camel-case fields, and answers, pageContent and progress may be null.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class LessonCoursePageData(
    val page: LessonPageData,
    @SerializedName("answerids")
    val answerIds: List<Long>,
    @SerializedName("filescount")
    val filesCount: Long,
    @SerializedName("filessizetotal")
    val filesSizeTotal: Long,
    val answers: List<LessonPageAnswerData>?,
    val jumps: List<Long>,
    @SerializedName("pagecontent")
    val pageContent: String?,
    val progress: Int?
) : BaseResponse()
