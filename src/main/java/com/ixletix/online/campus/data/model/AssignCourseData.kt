/*
 * Course id paired with the assignments that belong to it.
 */
package com.ixletix.online.campus.data.model

data class AssignCourseData(val id: Long, val assignments: List<AssignmentData>)
