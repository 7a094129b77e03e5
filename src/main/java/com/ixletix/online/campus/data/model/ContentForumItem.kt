/*
 * Groups a forum's id, name and intro text as three non-null strings.
 */
package com.ixletix.online.campus.data.model

data class ContentForumItem(
    val id: String, val intro: String, val name: String)
