/*
 * Gson model of a lesson; the JSON keys course, coursemodule and progressbar fill courseId,
 * contentId and isNeedShowProgressBar.
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class LessonCourseData(
    val id: Long,
    @SerializedName("course")
    val courseId: Long,
    @SerializedName("coursemodule")
    val contentId: Long,
    val name: String?,
    val intro: String?,
    @SerializedName("progressbar")
    val isNeedShowProgressBar: Boolean
)
