/*
 * Wraps an optional course module alongside whatever BaseResponse contributes.
 */
package com.ixletix.online.campus.data.model

data class CourseModuleResponse(
    val cm: CourseModule?,
): BaseResponse()
