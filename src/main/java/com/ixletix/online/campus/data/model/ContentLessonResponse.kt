/*
 * Wraps a list of LessonCourseData entries, inheriting the common BaseResponse fields.
 */
package com.ixletix.online.campus.data.model

data class ContentLessonResponse(
    val lessons: List<LessonCourseData>
) : BaseResponse()
