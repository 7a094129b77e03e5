/*
 * Wraps a non-null list of discussion items as one response object.
 */
package com.ixletix.online.campus.data.model

data class ContentForumDiscussions2Response(val discussions: List<ContentDiscussion2Item>)
