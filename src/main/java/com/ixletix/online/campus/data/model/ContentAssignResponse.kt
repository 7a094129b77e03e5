/*
 * Carries a non-nullable list of assignment courses on top of BaseResponse.
 */
package com.ixletix.online.campus.data.model

data class ContentAssignResponse(
    val courses: List<AssignCourseData>,
) : BaseResponse()
