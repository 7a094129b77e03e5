/*
 * Pairs an id with a name, and only the name can be reassigned after construction.
 */
package com.ixletix.online.campus.data.model

data class ContentLessonJumpItem(
    val id: Long,
    var name: String
)
