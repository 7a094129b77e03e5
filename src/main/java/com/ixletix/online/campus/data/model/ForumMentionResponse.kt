/*
 * Wraps a forum mention reply as one non-null content string.
 */
package com.ixletix.online.campus.data.model

data class ForumMentionResponse(
    val content: String
)
