/*
 * Extends BaseResponse with a non-null list of per-course grade items.
 */
package com.ixletix.online.campus.data.model

data class GradesCoursesResponse(
    val grades: List<GradesItem>
) : BaseResponse()
