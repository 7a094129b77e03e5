/*
 * Holds a non-null list of Course entries.
 */
package com.ixletix.online.campus.data.model

data class Courses(
    val courses: List<Course>,
)
