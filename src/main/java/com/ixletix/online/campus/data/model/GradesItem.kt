/*
 * One course's grade; grade and rawGrade both stay strings, and courseId reads "courseid".
 */
package com.ixletix.online.campus.data.model

import com.google.gson.annotations.SerializedName

data class GradesItem(
    @SerializedName("courseid")
    val courseId: Long,
    val grade: String,
    @SerializedName("rawgrade")
    val rawGrade: String
)
