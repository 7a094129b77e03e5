/*
 * Holds a discussion's posts list, left null when the JSON omits it.
 */
package com.ixletix.online.campus.data.model

data class ContentForumDiscussionPosts2Response(
    val posts: List<ContentDiscussion2Item>?
)
