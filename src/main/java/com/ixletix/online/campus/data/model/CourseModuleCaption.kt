/*
 * Holds a single caption string, which may be null.
 */
package com.ixletix.online.campus.data.model

data class CourseModuleCaption(
    val caption: String?,
)
