/*
 * Maps server role ids to app roles and display string resources; UNDEFINED has neither and is the
 * fallback.
 */
package com.ixletix.online.campus.data.model

import com.getsmarter.onlinecampus.R

enum class UserRole(
    val roleId: Array<Int>?,
    val textId: Int?
) {
    STUDENT(
        arrayOf(5),
        R.string.user_role_student
    ),
    TEACHER(
        arrayOf(3, 4),
        R.string.user_role_teacher
    ),
    SUPPORT(
        arrayOf(101),
        R.string.user_role_support
    ),
    UNDEFINED(
        null,
        null
    )
}
