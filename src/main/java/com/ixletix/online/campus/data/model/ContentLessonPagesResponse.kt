/*
 * Wraps a list of LessonCoursePageData entries as a BaseResponse subtype.
 */
package com.ixletix.online.campus.data.model

data class ContentLessonPagesResponse(
    val pages: List<LessonCoursePageData>
) : BaseResponse()
