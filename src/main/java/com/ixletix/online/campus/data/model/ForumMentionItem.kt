/*
 * Pairs a forum mention's id with its display name, both non-null strings.
 */
package com.ixletix.online.campus.data.model

data class ForumMentionItem(
    val id: String,
    val name: String
)
